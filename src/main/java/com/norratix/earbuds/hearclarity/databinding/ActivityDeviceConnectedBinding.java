/*
 * View binding for the device-connected layout, whose root is a LinearLayout with seven required
 * children: battery image and status, device name, start button, title bar, title text and an
 * earphones image. inflate always inflates detached, attaches to the parent only on request and
 * then calls bind. bind resolves the children one id at a time and stops at the first absent one
 * with a named exception. The title bar is the project's CustomTitleBar, so the layout's title_bar
 * element must be that view type for the typed lookup to succeed.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.custom.CustomTitleBar;

public final class ActivityDeviceConnectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView batteryImage;

  @NonNull
  public final TextView batteryStatus;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final RelativeLayout startButton;

  @NonNull
  public final CustomTitleBar titleBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView twsEarphonesImage;

  private ActivityDeviceConnectedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView batteryImage, @NonNull TextView batteryStatus,
      @NonNull TextView deviceName, @NonNull RelativeLayout startButton,
      @NonNull CustomTitleBar titleBar, @NonNull TextView titleText,
      @NonNull ImageView twsEarphonesImage) {
    this.rootView = rootView;
    this.batteryImage = batteryImage;
    this.batteryStatus = batteryStatus;
    this.deviceName = deviceName;
    this.startButton = startButton;
    this.titleBar = titleBar;
    this.titleText = titleText;
    this.twsEarphonesImage = twsEarphonesImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag means root is always the inflated layout, not the parent, whatever
    // attachToParent says.
    View root = inflater.inflate(R.layout.activity_device_connected, parent, false);
    if (attachToParent) {
      // Parent must be non-null when attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceConnectedBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups in a fixed order; the first null breaks out with id still set to the view that
    // was not found.
    missingId: {
      id = R.id.battery_image;
      ImageView batteryImage = rootView.findViewById(id);
      if (batteryImage == null) {
        break missingId;
      }

      id = R.id.battery_status;
      TextView batteryStatus = rootView.findViewById(id);
      if (batteryStatus == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.start_button;
      RelativeLayout startButton = rootView.findViewById(id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // findViewById infers CustomTitleBar from the variable type; a view with this id of another
      // class fails with ClassCastException rather than taking the missing-id path.
      CustomTitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tws_earphones_image;
      ImageView twsEarphonesImage = rootView.findViewById(id);
      if (twsEarphonesImage == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root view has to be a LinearLayout for this
      // cast.
      return new ActivityDeviceConnectedBinding((LinearLayout) rootView, batteryImage, batteryStatus,
          deviceName, startButton, titleBar, titleText, twsEarphonesImage);
    }
    // The resource name, of the form package:id/title_bar, replaces the bare integer id in the
    // error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
