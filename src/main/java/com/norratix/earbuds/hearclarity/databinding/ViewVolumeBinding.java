/*
 * Wraps the view_volume panel in typed fields: a ConstraintLayout holding left and right
 * RangeSliders, minus and plus Buttons for each side, their value TextViews and a sync CheckBox.
 * inflate always inflates without attaching, adds the root to the parent itself when asked, and
 * hands the root to bind. bind looks up each child by id in turn and either builds the binding or
 * throws a NullPointerException naming the first missing id's resource. No state changes after
 * construction, since every field is final.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.norratix.earbuds.hearclarity.R;
import com.google.android.material.slider.RangeSlider;

/**
 * View binding for view_volume. The root itself is clVolume, so hiding clVolume hides the whole
 * panel.
 */
public final class ViewVolumeBinding implements ViewBinding {
  /**
   * This is the same object as clVolume, since bind passes the root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RangeSlider RangeSliderVolumeIndexL;

  @NonNull
  public final RangeSlider RangeSliderVolumeIndexR;

  @NonNull
  public final Button buttonVolumeIndexLMinus;

  @NonNull
  public final Button buttonVolumeIndexLPlus;

  @NonNull
  public final Button buttonVolumeIndexRMinus;

  @NonNull
  public final Button buttonVolumeIndexRPlus;

  @NonNull
  public final CheckBox checkBoxVolumeSyncSwitch;

  @NonNull
  public final ConstraintLayout clVolume;

  @NonNull
  public final TextView textViewVolumeIndexLVal;

  @NonNull
  public final TextView textViewVolumeIndexRVal;

  private ViewVolumeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RangeSlider RangeSliderVolumeIndexL, @NonNull RangeSlider RangeSliderVolumeIndexR,
      @NonNull Button buttonVolumeIndexLMinus, @NonNull Button buttonVolumeIndexLPlus,
      @NonNull Button buttonVolumeIndexRMinus, @NonNull Button buttonVolumeIndexRPlus,
      @NonNull CheckBox checkBoxVolumeSyncSwitch, @NonNull ConstraintLayout clVolume,
      @NonNull TextView textViewVolumeIndexLVal, @NonNull TextView textViewVolumeIndexRVal) {
    this.rootView = rootView;
    this.RangeSliderVolumeIndexL = RangeSliderVolumeIndexL;
    this.RangeSliderVolumeIndexR = RangeSliderVolumeIndexR;
    this.buttonVolumeIndexLMinus = buttonVolumeIndexLMinus;
    this.buttonVolumeIndexLPlus = buttonVolumeIndexLPlus;
    this.buttonVolumeIndexRMinus = buttonVolumeIndexRMinus;
    this.buttonVolumeIndexRPlus = buttonVolumeIndexRPlus;
    this.checkBoxVolumeSyncSwitch = checkBoxVolumeSyncSwitch;
    this.clVolume = clVolume;
    this.textViewVolumeIndexLVal = textViewVolumeIndexLVal;
    this.textViewVolumeIndexRVal = textViewVolumeIndexRVal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout parameters from a container.
   */
  @NonNull
  public static ViewVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root the parent's layout
    // parameters. The root is then added by hand only when attachToParent is true, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.view_volume, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVolumeBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path below; only a full
    // run reaches the return inside it.
    missingId: {
      id = R.id.RangeSlider_volume_index_l;
      RangeSlider RangeSliderVolumeIndexL = rootView.findViewById(id);
      if (RangeSliderVolumeIndexL == null) {
        break missingId;
      }

      id = R.id.RangeSlider_volume_index_r;
      RangeSlider RangeSliderVolumeIndexR = rootView.findViewById(id);
      if (RangeSliderVolumeIndexR == null) {
        break missingId;
      }

      id = R.id.button_volume_index_l_minus;
      Button buttonVolumeIndexLMinus = rootView.findViewById(id);
      if (buttonVolumeIndexLMinus == null) {
        break missingId;
      }

      id = R.id.button_volume_index_l_plus;
      Button buttonVolumeIndexLPlus = rootView.findViewById(id);
      if (buttonVolumeIndexLPlus == null) {
        break missingId;
      }

      id = R.id.button_volume_index_r_minus;
      Button buttonVolumeIndexRMinus = rootView.findViewById(id);
      if (buttonVolumeIndexRMinus == null) {
        break missingId;
      }

      id = R.id.button_volume_index_r_plus;
      Button buttonVolumeIndexRPlus = rootView.findViewById(id);
      if (buttonVolumeIndexRPlus == null) {
        break missingId;
      }

      id = R.id.check_box_volume_sync_switch;
      CheckBox checkBoxVolumeSyncSwitch = rootView.findViewById(id);
      if (checkBoxVolumeSyncSwitch == null) {
        break missingId;
      }

      // The root itself is clVolume, so no lookup is made and id is not updated; a root that is
      // not a ConstraintLayout fails here with a ClassCastException.
      ConstraintLayout clVolume = (ConstraintLayout) rootView;

      id = R.id.text_view_volume_index_l_val;
      TextView textViewVolumeIndexLVal = rootView.findViewById(id);
      if (textViewVolumeIndexLVal == null) {
        break missingId;
      }

      id = R.id.text_view_volume_index_r_val;
      TextView textViewVolumeIndexRVal = rootView.findViewById(id);
      if (textViewVolumeIndexRVal == null) {
        break missingId;
      }

      // For example, if only text_view_volume_index_r_val were absent, every earlier lookup would
      // succeed, the last check would break out, and this return would be skipped.
      return new ViewVolumeBinding((ConstraintLayout) rootView, RangeSliderVolumeIndexL,
          RangeSliderVolumeIndexR, buttonVolumeIndexLMinus, buttonVolumeIndexLPlus,
          buttonVolumeIndexRMinus, buttonVolumeIndexRPlus, checkBoxVolumeSyncSwitch, clVolume,
          textViewVolumeIndexLVal, textViewVolumeIndexRVal);
    }
    // id still holds the last id tried, so getResourceName turns it into the full resource name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
