/*
 * Abstract binding for the device-list screen, exposing a back icon, a status placeholder view,
 * two text views and three RecyclerViews named for brands, models and devices. Callers get an
 * instance only through the static factories, which hand R.layout.activity_device_list to the data
 * binding runtime's inflateInternal or bind. The runtime then builds the concrete subclass.
 * Overloads without a component fall back to DataBindingUtil.getDefaultComponent().
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norratix.earbuds.hearclarity.R;

public abstract class ActivityDeviceListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvBrand;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final RecyclerView rvModels;

  @NonNull
  public final View statusPlaceView;

  @NonNull
  public final TextView tvBrandName;

  @NonNull
  public final TextView tvTitle;

  /**
   * Receives views already resolved by the subclass; statusPlaceView is typed as plain View, so no
   * particular widget class is required for it.
   */
  protected ActivityDeviceListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack, RecyclerView rvBrand, RecyclerView rvDevices, RecyclerView rvModels,
      View statusPlaceView, TextView tvBrandName, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.rvBrand = rvBrand;
    this.rvDevices = rvDevices;
    this.rvModels = rvModels;
    this.statusPlaceView = statusPlaceView;
    this.tvBrandName = tvBrandName;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component-taking overload so every inflate path goes through
    // inflateInternal with the same layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The cast is valid because the runtime picks the binding class from the layout id passed
    // here.
    return (ActivityDeviceListBinding)ViewDataBinding.<ActivityDeviceListBinding>inflateInternal(inflater, R.layout.activity_device_list, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result is never attached and its root params are not
    // resolved against a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passing null and false means the returned binding's root is a standalone view the caller
    // must add itself.
    return (ActivityDeviceListBinding)ViewDataBinding.<ActivityDeviceListBinding>inflateInternal(inflater, R.layout.activity_device_list, null, false, bindingComponent);
  }

  /**
   * For an already inflated activity_device_list view; the runtime picks the binding class by that
   * layout id.
   */
  public static ActivityDeviceListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ActivityDeviceListBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The protected ViewDataBinding.bind takes the component first, then the view and layout id.
    return (ActivityDeviceListBinding)bind(bindingComponent, view, R.layout.activity_device_list);
  }
}
