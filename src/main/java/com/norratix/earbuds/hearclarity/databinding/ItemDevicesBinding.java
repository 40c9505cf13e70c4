/*
 * Declares the three views of one device card and the static entry points that yield its binding.
 * The overloads without a component fetch DataBindingUtil's default component and forward to the
 * deprecated overloads. Those give the item_devices layout id to ViewDataBinding.inflateInternal,
 * or to ViewDataBinding's bind for an existing view, and the library builds the class registered
 * for that layout. The constructor forwards the component, root and observed-field count to the
 * superclass and keeps the card's container, icon and name.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norratix.earbuds.hearclarity.R;

/**
 * Abstract binding for the item_devices layout, one device card of the device list.
 */
public abstract class ItemDevicesBinding extends ViewDataBinding {
  /**
   * The card's ConstraintLayout container, kept as a field apart from getRoot(), for example to
   * take click listeners.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvName;

  /**
   * Parameters follow the alphabetical order of the fields: clRoot, ivIcon, tvName. A subclass
   * must pass its views in that order.
   */
  protected ItemDevicesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clRoot, ImageView ivIcon, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRoot = clRoot;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
  }

  @NonNull
  public static ItemDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When a list row is inflated, root is usually the list so its layout params apply.
    // attachToRoot should then be false, because the list adds rows itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ItemDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ItemDevicesBinding)ViewDataBinding.<ItemDevicesBinding>inflateInternal(inflater, R.layout.item_devices, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ItemDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout params of the root view are not applied until the
    // caller adds it somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ItemDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (ItemDevicesBinding)ViewDataBinding.<ItemDevicesBinding>inflateInternal(inflater, R.layout.item_devices, null, false, bindingComponent);
  }

  /**
   * Binds an already inflated card. The view must be the root of an item_devices tree, because the
   * lookup is keyed by that layout id.
   */
  public static ItemDevicesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ItemDevicesBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (ItemDevicesBinding)bind(bindingComponent, view, R.layout.item_devices);
  }
}
