/*
 * Gives typed access to the five views of the activity_guide layout, obtained either by inflating
 * that layout or by binding a view tree already inflated from it. Each overload without a
 * component supplies DataBindingUtil's default component and forwards to its deprecated twin. The
 * twin passes R.layout.activity_guide to ViewDataBinding's shared inflate or bind logic, which
 * returns a concrete subclass that fills the public fields through the protected constructor.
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

import com.norratix.earbuds.hearclarity.R;

/**
 * Abstract with a protected constructor, so every instance is of a concrete subclass; the
 * factories below obtain one through ViewDataBinding.
 */
public abstract class ActivityGuideBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivGuide;

  @NonNull
  public final View statusPlaceView;

  @NonNull
  public final TextView tvBluetoothPairing;

  @NonNull
  public final TextView tvTitle;

  /**
   * The view references are stored as passed and never reassigned; _localFieldCount goes straight
   * to the parent constructor.
   */
  protected ActivityGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack, ImageView ivGuide, View statusPlaceView, TextView tvBluetoothPairing,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.ivGuide = ivGuide;
    this.statusPlaceView = statusPlaceView;
    this.tvBluetoothPairing = tvBluetoothPairing;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityGuideBinding>inflateInternal(inflater, R.layout.activity_guide, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates without a parent and unattached, so the returned root has no parent until
    // the caller adds it.
    return ViewDataBinding.<ActivityGuideBinding>inflateInternal(inflater, R.layout.activity_guide, null, false, component);
  }

  public static ActivityGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from activity_guide; a binding for another layout
    // would throw ClassCastException here.
    return (ActivityGuideBinding)bind(component, view, R.layout.activity_guide);
  }
}
