/*
 * Declares the eleven views of the ota_ble_layout screen as public final fields, along with the
 * static factories that produce its binding. The inflate overloads without a component pass
 * DataBindingUtil.getDefaultComponent() on to the deprecated Object-typed overloads, which call
 * ViewDataBinding.inflateInternal with R.layout.ota_ble_layout. The bind overloads follow the same
 * chain for a view that is already inflated. The concrete subclass supplies the view references
 * through the protected constructor, so callers read fields such as buttonUpdate or progressBarH
 * directly instead of calling findViewById.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norratix.earbuds.hearclarity.R;

/**
 * Abstract binding for the ota_ble_layout layout, the BLE firmware update screen.
 */
public abstract class OtaBleLayoutBinding extends ViewDataBinding {
  /**
   * Each view field is assigned once in the constructor and never reassigned, so a reference stays
   * valid for the life of this binding.
   */
  @NonNull
  public final Button buttonDisconnect;

  @NonNull
  public final Button buttonSearch;

  @NonNull
  public final Button buttonUpdate;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarH;

  @NonNull
  public final RadioButton radioButtonImageFromAssets;

  @NonNull
  public final RadioButton radioButtonImageFromSelectFile;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final TextView textViewImageInfo;

  /**
   * The lower-case v in textviewDeviceInfo follows the view id textview_device_info, unlike
   * textViewImageInfo, which comes from textView_image_info.
   */
  @NonNull
  public final TextView textviewDeviceInfo;

  /**
   * The view arguments arrive in the order of the field list, not in the layout order that the
   * subclass uses for its slot indexes.
   */
  protected OtaBleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonDisconnect, Button buttonSearch, Button buttonUpdate, ImageView ivBack,
      ProgressBar progressBar, ProgressBar progressBarH, RadioButton radioButtonImageFromAssets,
      RadioButton radioButtonImageFromSelectFile, RadioGroup radioGroup,
      TextView textViewImageInfo, TextView textviewDeviceInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonDisconnect = buttonDisconnect;
    this.buttonSearch = buttonSearch;
    this.buttonUpdate = buttonUpdate;
    this.ivBack = ivBack;
    this.progressBar = progressBar;
    this.progressBarH = progressBarH;
    this.radioButtonImageFromAssets = radioButtonImageFromAssets;
    this.radioButtonImageFromSelectFile = radioButtonImageFromSelectFile;
    this.radioGroup = radioGroup;
    this.textViewImageInfo = textViewImageInfo;
    this.textviewDeviceInfo = textviewDeviceInfo;
  }

  @NonNull
  public static OtaBleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static OtaBleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Passing attachToRoot true adds the inflated screen to root; with false, root only supplies
    // layout parameters.
    return (OtaBleLayoutBinding)ViewDataBinding.<OtaBleLayoutBinding>inflateInternal(inflater, R.layout.ota_ble_layout, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static OtaBleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static OtaBleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent, so the root gets no layout parameters until it is added somewhere.
    return (OtaBleLayoutBinding)ViewDataBinding.<OtaBleLayoutBinding>inflateInternal(inflater, R.layout.ota_ble_layout, null, false, bindingComponent);
  }

  public static OtaBleLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static OtaBleLayoutBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Binds a view already inflated from ota_ble_layout, using the layout id to select the binding
    // for it.
    return (OtaBleLayoutBinding)bind(bindingComponent, view, R.layout.ota_ble_layout);
  }
}
