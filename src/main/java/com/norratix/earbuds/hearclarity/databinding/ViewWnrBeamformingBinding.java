/*
 * Ties the three checkboxes of the view_wnr_beamforming layout to fields. inflate builds the
 * layout and hands its root to bind, which looks up each checkbox by id and either returns a
 * binding holding all three or throws, naming the first one it could not find.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norratix.earbuds.hearclarity.R;

/**
 * View binding for view_wnr_beamforming: the wind noise reduction and beamforming checkboxes.
 */
public final class ViewWnrBeamformingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts whatever view it is given to LinearLayout, so the layout's
   * root must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxWnrBeamformingModeControlSwitch;

  @NonNull
  public final CheckBox checkBoxWnrBeamformingSwitch;

  @NonNull
  public final CheckBox checkBoxWnrSwitch;

  private ViewWnrBeamformingBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkBoxWnrBeamformingModeControlSwitch,
      @NonNull CheckBox checkBoxWnrBeamformingSwitch, @NonNull CheckBox checkBoxWnrSwitch) {
    this.rootView = rootView;
    this.checkBoxWnrBeamformingModeControlSwitch = checkBoxWnrBeamformingModeControlSwitch;
    this.checkBoxWnrBeamformingSwitch = checkBoxWnrBeamformingSwitch;
    this.checkBoxWnrSwitch = checkBoxWnrSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWnrBeamformingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewWnrBeamformingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false even when attaching, so the returned view is the root
    // itself and is added by hand next; parent is still passed so the root gets its layout params
    // from it.
    View root = inflater.inflate(R.layout.view_wnr_beamforming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWnrBeamformingBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // The lookups run in order, and each break leaves id on the lookup that failed. Leaving the
    // block is only possible by break, because its last step returns.
    missingId: {
      id = R.id.check_box_wnr_beamforming_mode_control_switch;
      CheckBox checkBoxWnrBeamformingModeControlSwitch = rootView.findViewById(id);
      if (checkBoxWnrBeamformingModeControlSwitch == null) {
        break missingId;
      }

      id = R.id.check_box_wnr_beamforming_switch;
      CheckBox checkBoxWnrBeamformingSwitch = rootView.findViewById(id);
      if (checkBoxWnrBeamformingSwitch == null) {
        break missingId;
      }

      id = R.id.check_box_wnr_switch;
      CheckBox checkBoxWnrSwitch = rootView.findViewById(id);
      if (checkBoxWnrSwitch == null) {
        break missingId;
      }

      return new ViewWnrBeamformingBinding((LinearLayout) rootView,
          checkBoxWnrBeamformingModeControlSwitch, checkBoxWnrBeamformingSwitch, checkBoxWnrSwitch);
    }
    // getResourceName gives the full name in package:id/entry form, so a missing box ends the
    // message with something like :id/check_box_wnr_switch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
