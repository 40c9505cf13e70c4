/*
 * Holds typed references to the eight required views of the activity_hear_test_description layout,
 * whose root must be a RelativeLayout. Both inflate overloads inflate the layout and pass its root
 * to bind. bind looks up each id in a fixed order and either builds the binding through the
 * private constructor or, at the first missing id, throws NullPointerException naming that
 * resource.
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
import androidx.viewbinding.ViewBinding;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.custom.CustomTitleBar;

/**
 * Instances exist only after bind has found all eight views, so no public field is null.
 */
public final class ActivityHearTestDescriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final RelativeLayout inDepthTestButton;

  @NonNull
  public final LinearLayout inputAudiogramBtn;

  @NonNull
  public final LinearLayout inputAudiogramContainer;

  @NonNull
  public final TextView inputAudiogramText;

  @NonNull
  public final RelativeLayout quickTestButton;

  /**
   * Same id as the title bar in the device settings binding; findViewById here searches only this
   * binding's own root.
   */
  @NonNull
  public final CustomTitleBar titleBar;

  @NonNull
  public final TextView titleText;

  private ActivityHearTestDescriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView deviceName, @NonNull RelativeLayout inDepthTestButton,
      @NonNull LinearLayout inputAudiogramBtn, @NonNull LinearLayout inputAudiogramContainer,
      @NonNull TextView inputAudiogramText, @NonNull RelativeLayout quickTestButton,
      @NonNull CustomTitleBar titleBar, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.inDepthTestButton = inDepthTestButton;
    this.inputAudiogramBtn = inputAudiogramBtn;
    this.inputAudiogramContainer = inputAudiogramContainer;
    this.inputAudiogramText = inputAudiogramText;
    this.quickTestButton = quickTestButton;
    this.titleBar = titleBar;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHearTestDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHearTestDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given only for layout params; attachToRoot stays false so the layout root, not the
    // parent, is returned, and attaching happens afterwards.
    View root = inflater.inflate(R.layout.activity_hear_test_description, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHearTestDescriptionBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it is the one that failed.
    int id;
    missingId: {
      // Checks run in this order; if device_name and title_text are both missing, only device_name
      // is reported.
      id = R.id.device_name;
      // A view with this id but another type throws ClassCastException at this assignment instead
      // of reaching the missing path.
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.in_depth_test_button;
      RelativeLayout inDepthTestButton = rootView.findViewById(id);
      if (inDepthTestButton == null) {
        break missingId;
      }

      id = R.id.input_audiogram_btn;
      LinearLayout inputAudiogramBtn = rootView.findViewById(id);
      if (inputAudiogramBtn == null) {
        break missingId;
      }

      id = R.id.input_audiogram_container;
      LinearLayout inputAudiogramContainer = rootView.findViewById(id);
      if (inputAudiogramContainer == null) {
        break missingId;
      }

      id = R.id.input_audiogram_text;
      TextView inputAudiogramText = rootView.findViewById(id);
      if (inputAudiogramText == null) {
        break missingId;
      }

      id = R.id.quick_test_button;
      RelativeLayout quickTestButton = rootView.findViewById(id);
      if (quickTestButton == null) {
        break missingId;
      }

      id = R.id.title_bar;
      CustomTitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; a different root type throws
      // ClassCastException even with every id present.
      return new ActivityHearTestDescriptionBinding((RelativeLayout) rootView, deviceName,
          inDepthTestButton, inputAudiogramBtn, inputAudiogramContainer, inputAudiogramText,
          quickTestButton, titleBar, titleText);
    }
    // The message carries the full resource name of the first missing id, such as
    // "com.norratix.earbuds.hearclarity:id/title_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
