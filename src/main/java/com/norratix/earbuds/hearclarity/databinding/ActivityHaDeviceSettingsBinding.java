/*
 * Collects typed references to the views of the activity_ha_device_settings layout, whose root
 * must be a RelativeLayout. Both inflate overloads end in bind, which looks up each required id
 * with findViewById in a fixed order. The first id that finds no view aborts the lookup and
 * becomes a NullPointerException naming that id's resource. Only when all lookups succeed does
 * bind call the private constructor, which stores the root and every view in final fields that
 * never change afterwards.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.custom.CustomModeSelection;
import com.norratix.earbuds.hearclarity.custom.CustomSwitch;
import com.norratix.earbuds.hearclarity.custom.CustomTitleBar;
import com.google.android.material.slider.Slider;

/**
 * Final with a private constructor: a binding exists only after bind has found every required
 * view, so no public field is ever null.
 */
public final class ActivityHaDeviceSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object bind received, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView audiogramIcon;

  @NonNull
  public final TextView audiogramText;

  @NonNull
  public final TextView audiogrameDate;

  /**
   * Space views are required like the others, so removing one from the layout also makes bind
   * fail.
   */
  @NonNull
  public final Space audiogrameSpace2;

  @NonNull
  public final LinearLayout batteryInfo;

  @NonNull
  public final Space batteryInfoSpace;

  @NonNull
  public final LinearLayout btnMore;

  @NonNull
  public final TextView caseBatteryText;

  @NonNull
  public final LinearLayout changeName;

  /**
   * Declared as RelativeLayout; changing this view's type in the layout means changing this field,
   * the constructor parameter and the local in bind together.
   */
  @NonNull
  public final RelativeLayout connectingDialog;

  @NonNull
  public final LinearLayout connectionStatus;

  @NonNull
  public final TextView connectionStatusText;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final LinearLayout goToAudiograme;

  @NonNull
  public final RelativeLayout goToHearingTest;

  @NonNull
  public final LinearLayout goToTuning;

  /**
   * CustomSwitch, CustomModeSelection and CustomTitleBar are app views; this class only holds them
   * and calls nothing on them.
   */
  @NonNull
  public final CustomSwitch haSwitch;

  @NonNull
  public final Space haSwitchSpace;

  @NonNull
  public final TextView leftBatteryText;

  /**
   * Slider is the Material Components slider; leftSlider and leftSliderTextView are separate
   * views, and nothing in this class links the text to the slider's value.
   */
  @NonNull
  public final Slider leftSlider;

  @NonNull
  public final TextView leftSliderTextView;

  @NonNull
  public final CustomSwitch levelOnOffSwitch;

  @NonNull
  public final LinearLayout loadingDeviceSettings;

  @NonNull
  public final LinearLayout magnification;

  @NonNull
  public final CustomModeSelection modeSelector;

  @NonNull
  public final TextView modeSelectorText;

  @NonNull
  public final LinearLayout reconnectButton;

  @NonNull
  public final TextView rightBatteryText;

  @NonNull
  public final Slider rightSlider;

  @NonNull
  public final TextView rightSliderTextView;

  @NonNull
  public final ScrollView scrollView;

  /**
   * title_bar is also used by the hear test description binding; each binding searches only within
   * its own root.
   */
  @NonNull
  public final CustomTitleBar titleBar;

  /**
   * A second left and right slider pair with its own text views and switch, distinct from
   * leftSlider and rightSlider.
   */
  @NonNull
  public final Slider volumeLeftSlider;

  @NonNull
  public final TextView volumeLeftSliderTextView;

  @NonNull
  public final CustomSwitch volumeOnOffSwitch;

  @NonNull
  public final Slider volumeRightSlider;

  @NonNull
  public final TextView volumeRightSliderTextView;

  /**
   * Reached only from bind, after every argument was checked non-null; the parameter order must
   * match the call there, because many neighbours share a type and a swap would still compile.
   */
  private ActivityHaDeviceSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView audiogramIcon, @NonNull TextView audiogramText,
      @NonNull TextView audiogrameDate, @NonNull Space audiogrameSpace2,
      @NonNull LinearLayout batteryInfo, @NonNull Space batteryInfoSpace,
      @NonNull LinearLayout btnMore, @NonNull TextView caseBatteryText,
      @NonNull LinearLayout changeName, @NonNull RelativeLayout connectingDialog,
      @NonNull LinearLayout connectionStatus, @NonNull TextView connectionStatusText,
      @NonNull TextView deviceName, @NonNull LinearLayout goToAudiograme,
      @NonNull RelativeLayout goToHearingTest, @NonNull LinearLayout goToTuning,
      @NonNull CustomSwitch haSwitch, @NonNull Space haSwitchSpace,
      @NonNull TextView leftBatteryText, @NonNull Slider leftSlider,
      @NonNull TextView leftSliderTextView, @NonNull CustomSwitch levelOnOffSwitch,
      @NonNull LinearLayout loadingDeviceSettings, @NonNull LinearLayout magnification,
      @NonNull CustomModeSelection modeSelector, @NonNull TextView modeSelectorText,
      @NonNull LinearLayout reconnectButton, @NonNull TextView rightBatteryText,
      @NonNull Slider rightSlider, @NonNull TextView rightSliderTextView,
      @NonNull ScrollView scrollView, @NonNull CustomTitleBar titleBar,
      @NonNull Slider volumeLeftSlider, @NonNull TextView volumeLeftSliderTextView,
      @NonNull CustomSwitch volumeOnOffSwitch, @NonNull Slider volumeRightSlider,
      @NonNull TextView volumeRightSliderTextView) {
    this.rootView = rootView;
    this.audiogramIcon = audiogramIcon;
    this.audiogramText = audiogramText;
    this.audiogrameDate = audiogrameDate;
    this.audiogrameSpace2 = audiogrameSpace2;
    this.batteryInfo = batteryInfo;
    this.batteryInfoSpace = batteryInfoSpace;
    this.btnMore = btnMore;
    this.caseBatteryText = caseBatteryText;
    this.changeName = changeName;
    this.connectingDialog = connectingDialog;
    this.connectionStatus = connectionStatus;
    this.connectionStatusText = connectionStatusText;
    this.deviceName = deviceName;
    this.goToAudiograme = goToAudiograme;
    this.goToHearingTest = goToHearingTest;
    this.goToTuning = goToTuning;
    this.haSwitch = haSwitch;
    this.haSwitchSpace = haSwitchSpace;
    this.leftBatteryText = leftBatteryText;
    this.leftSlider = leftSlider;
    this.leftSliderTextView = leftSliderTextView;
    this.levelOnOffSwitch = levelOnOffSwitch;
    this.loadingDeviceSettings = loadingDeviceSettings;
    this.magnification = magnification;
    this.modeSelector = modeSelector;
    this.modeSelectorText = modeSelectorText;
    this.reconnectButton = reconnectButton;
    this.rightBatteryText = rightBatteryText;
    this.rightSlider = rightSlider;
    this.rightSliderTextView = rightSliderTextView;
    this.scrollView = scrollView;
    this.titleBar = titleBar;
    this.volumeLeftSlider = volumeLeftSlider;
    this.volumeLeftSliderTextView = volumeLeftSliderTextView;
    this.volumeOnOffSwitch = volumeOnOffSwitch;
    this.volumeRightSlider = volumeRightSlider;
    this.volumeRightSliderTextView = volumeRightSliderTextView;
  }

  /**
   * Returns the inflated layout root itself, never the parent it may have been added to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHaDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the returned root detached for the caller to place, for
    // example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHaDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // while still returning the layout root; attaching during inflation would make inflate return
    // the parent instead.
    View root = inflater.inflate(R.layout.activity_ha_device_settings, parent, false);
    if (attachToParent) {
      // Precondition: attachToParent true needs a non-null parent, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind checks the freshly inflated tree, so a layout lacking any required id fails right at
    // inflation.
    return bind(root);
  }

  @NonNull
  public static ActivityHaDeviceSettingsBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // The labelled block acts as a shared exit: every failed lookup breaks to the code after it
    // instead of repeating the throw.
    missingId: {
      id = R.id.audiogram_icon;
      // findViewById searches rootView and all its descendants; the inferred generic cast means a
      // view with this id but another type throws ClassCastException here rather than taking the
      // missing path.
      ImageView audiogramIcon = rootView.findViewById(id);
      if (audiogramIcon == null) {
        break missingId;
      }

      // The order of these checks decides which id is reported when several are missing: if both
      // audiogram_text and title_bar are absent, only audiogram_text is named.
      id = R.id.audiogram_text;
      TextView audiogramText = rootView.findViewById(id);
      if (audiogramText == null) {
        break missingId;
      }

      id = R.id.audiograme_date;
      TextView audiogrameDate = rootView.findViewById(id);
      if (audiogrameDate == null) {
        break missingId;
      }

      id = R.id.audiograme_space2;
      Space audiogrameSpace2 = rootView.findViewById(id);
      if (audiogrameSpace2 == null) {
        break missingId;
      }

      id = R.id.battery_info;
      LinearLayout batteryInfo = rootView.findViewById(id);
      if (batteryInfo == null) {
        break missingId;
      }

      id = R.id.battery_info_space;
      Space batteryInfoSpace = rootView.findViewById(id);
      if (batteryInfoSpace == null) {
        break missingId;
      }

      id = R.id.btn_more;
      // If the id occurs more than once in the tree, the first view found is kept.
      LinearLayout btnMore = rootView.findViewById(id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.case_battery_text;
      TextView caseBatteryText = rootView.findViewById(id);
      if (caseBatteryText == null) {
        break missingId;
      }

      id = R.id.change_name;
      LinearLayout changeName = rootView.findViewById(id);
      if (changeName == null) {
        break missingId;
      }

      id = R.id.connecting_dialog;
      RelativeLayout connectingDialog = rootView.findViewById(id);
      if (connectingDialog == null) {
        break missingId;
      }

      id = R.id.connection_status;
      LinearLayout connectionStatus = rootView.findViewById(id);
      if (connectionStatus == null) {
        break missingId;
      }

      id = R.id.connection_status_text;
      TextView connectionStatusText = rootView.findViewById(id);
      if (connectionStatusText == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.go_to_audiograme;
      LinearLayout goToAudiograme = rootView.findViewById(id);
      if (goToAudiograme == null) {
        break missingId;
      }

      id = R.id.go_to_hearing_test;
      RelativeLayout goToHearingTest = rootView.findViewById(id);
      if (goToHearingTest == null) {
        break missingId;
      }

      id = R.id.go_to_tuning;
      LinearLayout goToTuning = rootView.findViewById(id);
      if (goToTuning == null) {
        break missingId;
      }

      id = R.id.ha_switch;
      CustomSwitch haSwitch = rootView.findViewById(id);
      if (haSwitch == null) {
        break missingId;
      }

      id = R.id.ha_switch_space;
      Space haSwitchSpace = rootView.findViewById(id);
      if (haSwitchSpace == null) {
        break missingId;
      }

      id = R.id.left_battery_text;
      TextView leftBatteryText = rootView.findViewById(id);
      if (leftBatteryText == null) {
        break missingId;
      }

      id = R.id.left_slider;
      // Each lookup is independent; a missing later view discards the views already found, and
      // nothing is built.
      Slider leftSlider = rootView.findViewById(id);
      if (leftSlider == null) {
        break missingId;
      }

      id = R.id.left_slider_text_view;
      TextView leftSliderTextView = rootView.findViewById(id);
      if (leftSliderTextView == null) {
        break missingId;
      }

      id = R.id.level_on_off_switch;
      CustomSwitch levelOnOffSwitch = rootView.findViewById(id);
      if (levelOnOffSwitch == null) {
        break missingId;
      }

      id = R.id.loading_device_settings;
      LinearLayout loadingDeviceSettings = rootView.findViewById(id);
      if (loadingDeviceSettings == null) {
        break missingId;
      }

      id = R.id.magnification;
      LinearLayout magnification = rootView.findViewById(id);
      if (magnification == null) {
        break missingId;
      }

      id = R.id.mode_selector;
      CustomModeSelection modeSelector = rootView.findViewById(id);
      if (modeSelector == null) {
        break missingId;
      }

      id = R.id.mode_selector_text;
      TextView modeSelectorText = rootView.findViewById(id);
      if (modeSelectorText == null) {
        break missingId;
      }

      id = R.id.reconnect_button;
      LinearLayout reconnectButton = rootView.findViewById(id);
      if (reconnectButton == null) {
        break missingId;
      }

      id = R.id.right_battery_text;
      TextView rightBatteryText = rootView.findViewById(id);
      if (rightBatteryText == null) {
        break missingId;
      }

      id = R.id.right_slider;
      Slider rightSlider = rootView.findViewById(id);
      if (rightSlider == null) {
        break missingId;
      }

      id = R.id.right_slider_text_view;
      TextView rightSliderTextView = rootView.findViewById(id);
      if (rightSliderTextView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      // Views inside the ScrollView are found the same way, since the search covers the whole
      // subtree.
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.title_bar;
      CustomTitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.volume_left_slider;
      Slider volumeLeftSlider = rootView.findViewById(id);
      if (volumeLeftSlider == null) {
        break missingId;
      }

      id = R.id.volume_left_slider_text_view;
      TextView volumeLeftSliderTextView = rootView.findViewById(id);
      if (volumeLeftSliderTextView == null) {
        break missingId;
      }

      id = R.id.volume_on_off_switch;
      CustomSwitch volumeOnOffSwitch = rootView.findViewById(id);
      if (volumeOnOffSwitch == null) {
        break missingId;
      }

      id = R.id.volume_right_slider;
      Slider volumeRightSlider = rootView.findViewById(id);
      if (volumeRightSlider == null) {
        break missingId;
      }

      id = R.id.volume_right_slider_text_view;
      TextView volumeRightSliderTextView = rootView.findViewById(id);
      if (volumeRightSliderTextView == null) {
        break missingId;
      }

      // The cast needs the layout root to be a RelativeLayout; a different root type throws
      // ClassCastException here even when every id is present.
      return new ActivityHaDeviceSettingsBinding((RelativeLayout) rootView, audiogramIcon,
          audiogramText, audiogrameDate, audiogrameSpace2, batteryInfo, batteryInfoSpace, btnMore,
          caseBatteryText, changeName, connectingDialog, connectionStatus, connectionStatusText,
          deviceName, goToAudiograme, goToHearingTest, goToTuning, haSwitch, haSwitchSpace,
          leftBatteryText, leftSlider, leftSliderTextView, levelOnOffSwitch, loadingDeviceSettings,
          magnification, modeSelector, modeSelectorText, reconnectButton, rightBatteryText,
          rightSlider, rightSliderTextView, scrollView, titleBar, volumeLeftSlider,
          volumeLeftSliderTextView, volumeOnOffSwitch, volumeRightSlider,
          volumeRightSliderTextView);
    }
    // Gives the full resource name, for example a missing title bar reports
    // "com.norratix.earbuds.hearclarity:id/title_bar". This needs the id to exist in the app's
    // resources, which holds for any R.id constant.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, with id still set to the failed lookup's value; the message is
    // what tells callers which view was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
