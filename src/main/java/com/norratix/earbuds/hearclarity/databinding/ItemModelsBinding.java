package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norratix.earbuds.hearclarity.R;

/**
 * Abstract binding for the item_models layout, one row of the model list, with its selection mark.
 */
public abstract class ItemModelsBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvName;

  @NonNull
  public final View vSelect;

  protected ItemModelsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvName, View vSelect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvName = tvName;
    this.vSelect = vSelect;
  }

  @NonNull
  public static ItemModelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ItemModelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ItemModelsBinding)ViewDataBinding.<ItemModelsBinding>inflateInternal(inflater, R.layout.item_models, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemModelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ItemModelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (ItemModelsBinding)ViewDataBinding.<ItemModelsBinding>inflateInternal(inflater, R.layout.item_models, null, false, bindingComponent);
  }

  public static ItemModelsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ItemModelsBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (ItemModelsBinding)bind(bindingComponent, view, R.layout.item_models);
  }
}
