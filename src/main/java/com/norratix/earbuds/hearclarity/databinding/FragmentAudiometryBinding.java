/*
 * Declares the views of the audiometry screen and the static entry points that yield a binding for
 * it. The overloads without a component fetch DataBindingUtil's default component and delegate to
 * the deprecated overloads. Those hand the fragment_audiometry layout id to
 * ViewDataBinding.inflateInternal, or to ViewDataBinding's bind for an existing tree, and the
 * library picks the concrete class registered for that layout. The constructor is reached only
 * from a subclass. It passes the component, root and observed-field count to the superclass and
 * stores the views it is given.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norratix.earbuds.hearclarity.R;

/**
 * Abstract binding for the fragment_audiometry layout, the audiometry tab: quick and in-depth test
 * buttons, audiogram input and the listening chart entry.
 */
public abstract class FragmentAudiometryBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout inDepthTestButton;

  @NonNull
  public final LinearLayout inputAudiogramBtn;

  @NonNull
  public final TextView inputAudiogramText;

  @NonNull
  public final RelativeLayout quickTestButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvDepthTestDescription;

  @NonNull
  public final TextView tvMyListeningChart;

  @NonNull
  public final TextView tvQuickTestDescription;

  /**
   * Receives views already located by the subclass. _localFieldCount tells ViewDataBinding how
   * many observable fields to track, and FragmentAudiometryBindingImpl passes zero.
   */
  protected FragmentAudiometryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout inDepthTestButton, LinearLayout inputAudiogramBtn,
      TextView inputAudiogramText, RelativeLayout quickTestButton, TextView titleText,
      TextView tvDepthTestDescription, TextView tvMyListeningChart,
      TextView tvQuickTestDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inDepthTestButton = inDepthTestButton;
    this.inputAudiogramBtn = inputAudiogramBtn;
    this.inputAudiogramText = inputAudiogramText;
    this.quickTestButton = quickTestButton;
    this.titleText = titleText;
    this.tvDepthTestDescription = tvDepthTestDescription;
    this.tvMyListeningChart = tvMyListeningChart;
    this.tvQuickTestDescription = tvQuickTestDescription;
  }

  /**
   * root supplies layout params for the inflated tree. When attachToRoot is true the tree is also
   * added to root, so root must then be non-null.
   */
  @NonNull
  public static FragmentAudiometryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentAudiometryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The layout id is what ties the result to fragment_audiometry. Another id would yield a
    // binding of a different class and fail this cast.
    return (FragmentAudiometryBinding)ViewDataBinding.<FragmentAudiometryBinding>inflateInternal(inflater, R.layout.fragment_audiometry, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static FragmentAudiometryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentAudiometryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Same path as the four-argument overload, with a null root and attachToRoot fixed at false.
    return (FragmentAudiometryBinding)ViewDataBinding.<FragmentAudiometryBinding>inflateInternal(inflater, R.layout.fragment_audiometry, null, false, bindingComponent);
  }

  /**
   * Binds an already inflated tree. The view should be the root of a fragment_audiometry layout,
   * because the lookup below is keyed by that layout id.
   */
  public static FragmentAudiometryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentAudiometryBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (FragmentAudiometryBinding)bind(bindingComponent, view, R.layout.fragment_audiometry);
  }
}
