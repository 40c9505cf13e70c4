/*
 * Declares the twenty-nine views of the home screen and the static entry points that yield a
 * binding for it. These include the banner, the add-device entry, the device card with battery
 * bars, the switches, the mode list, and the left and right volume controls. The overloads without
 * a component fetch DataBindingUtil's default component and forward to the deprecated overloads.
 * Those pass the fragment_home layout id to ViewDataBinding.inflateInternal or to
 * ViewDataBinding's bind, and the library builds the class registered for that layout. The
 * constructor only forwards the component, root and observed-field count to the superclass and
 * stores the views a subclass found.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norratix.earbuds.hearclarity.R;
import com.stx.xhb.xbanner.XBanner;

/**
 * Abstract binding for the fragment_home layout, the home tab: banner, add-device entry and, once a
 * device is known, its battery, switches, modes and volume bars.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final XBanner banner;

  /**
   * A plain View, so only background, visibility and click handling apply here, not text or
   * images.
   */
  @NonNull
  public final View bgVolumeOnOffSwitch;

  @NonNull
  public final ImageView bgVolumeSwitch;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView goToTuning;

  @NonNull
  public final SwitchCompat haSwitch;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivLeftVolume;

  /**
   * Declared as TextView despite the iv prefix, so callers set text or listeners rather than an
   * image. The same holds for the three other add and reduce controls.
   */
  @NonNull
  public final TextView ivLeftVolumeAdd;

  @NonNull
  public final TextView ivLeftVolumeReduce;

  @NonNull
  public final ImageView ivRightVolume;

  @NonNull
  public final TextView ivRightVolumeAdd;

  @NonNull
  public final TextView ivRightVolumeReduce;

  @NonNull
  public final TextView leftBatteryText;

  @NonNull
  public final ProgressBar leftProgressBar;

  /**
   * A RecyclerView displays nothing until it has a layout manager and an adapter, and this binding
   * sets neither.
   */
  @NonNull
  public final RecyclerView modeSelector;

  @NonNull
  public final TextView rightBatteryText;

  @NonNull
  public final ProgressBar rightProgressBar;

  @NonNull
  public final RelativeLayout rlDevices;

  @NonNull
  public final SwitchCompat switchMixing;

  @NonNull
  public final TextView tvAddDevice;

  @NonNull
  public final TextView tvLeftDesc;

  @NonNull
  public final TextView tvLeftVolume;

  @NonNull
  public final TextView tvRightDesc;

  @NonNull
  public final TextView tvRightVolume;

  @NonNull
  public final View vBgLeftVolume;

  @NonNull
  public final View vBgRightVolume;

  @NonNull
  public final View vBgVolume;

  /**
   * The only FrameLayout among the fields, so callers may add or swap children here.
   */
  @NonNull
  public final FrameLayout volumeOnOffSwitch;

  /**
   * Parameters follow the alphabetical order of the field names, not their order in the layout. A
   * subclass must pass its views in that order, or each cast lands on the wrong field.
   */
  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XBanner banner, View bgVolumeOnOffSwitch, ImageView bgVolumeSwitch, TextView deviceName,
      TextView goToTuning, SwitchCompat haSwitch, ImageView ivIcon, ImageView ivLeftVolume,
      TextView ivLeftVolumeAdd, TextView ivLeftVolumeReduce, ImageView ivRightVolume,
      TextView ivRightVolumeAdd, TextView ivRightVolumeReduce, TextView leftBatteryText,
      ProgressBar leftProgressBar, RecyclerView modeSelector, TextView rightBatteryText,
      ProgressBar rightProgressBar, RelativeLayout rlDevices, SwitchCompat switchMixing,
      TextView tvAddDevice, TextView tvLeftDesc, TextView tvLeftVolume, TextView tvRightDesc,
      TextView tvRightVolume, View vBgLeftVolume, View vBgRightVolume, View vBgVolume,
      FrameLayout volumeOnOffSwitch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.banner = banner;
    this.bgVolumeOnOffSwitch = bgVolumeOnOffSwitch;
    this.bgVolumeSwitch = bgVolumeSwitch;
    this.deviceName = deviceName;
    this.goToTuning = goToTuning;
    this.haSwitch = haSwitch;
    this.ivIcon = ivIcon;
    this.ivLeftVolume = ivLeftVolume;
    this.ivLeftVolumeAdd = ivLeftVolumeAdd;
    this.ivLeftVolumeReduce = ivLeftVolumeReduce;
    this.ivRightVolume = ivRightVolume;
    this.ivRightVolumeAdd = ivRightVolumeAdd;
    this.ivRightVolumeReduce = ivRightVolumeReduce;
    this.leftBatteryText = leftBatteryText;
    this.leftProgressBar = leftProgressBar;
    this.modeSelector = modeSelector;
    this.rightBatteryText = rightBatteryText;
    this.rightProgressBar = rightProgressBar;
    this.rlDevices = rlDevices;
    this.switchMixing = switchMixing;
    this.tvAddDevice = tvAddDevice;
    this.tvLeftDesc = tvLeftDesc;
    this.tvLeftVolume = tvLeftVolume;
    this.tvRightDesc = tvRightDesc;
    this.tvRightVolume = tvRightVolume;
    this.vBgLeftVolume = vBgLeftVolume;
    this.vBgRightVolume = vBgRightVolume;
    this.vBgVolume = vBgVolume;
    this.volumeOnOffSwitch = volumeOnOffSwitch;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component comes from DataBindingUtil and is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Using R.layout.fragment_home is what makes the library return a FragmentHomeBinding
    // subclass, so this cast matches.
    return (FragmentHomeBinding)ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller places getRoot() itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (FragmentHomeBinding)ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, null, false, bindingComponent);
  }

  public static FragmentHomeBinding bind(@NonNull View view) {
    // Binds a tree that has already been inflated. The view must be the root of a fragment_home
    // layout for the lookup by that layout id to match.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentHomeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (FragmentHomeBinding)bind(bindingComponent, view, R.layout.fragment_home);
  }
}
