/*
 * Binds the twenty child views of the activity_in_depth_test layout to public final fields on a
 * RelativeLayout root. inflate turns the layout resource into views, optionally adds them to a
 * parent, and then calls bind. bind fetches each id one after another and stops at the first null,
 * throwing a NullPointerException that names that id. Only a full set of views reaches the private
 * constructor, so holders of an instance can use any field without null checks.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.custom.CustomTitleBar;

/**
 * Every field is final and set once in the constructor. A binding never points at views from a
 * different inflation.
 */
public final class ActivityInDepthTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout continueButton;

  @NonNull
  public final TextView continueButtonText;

  /**
   * Field and id are spelled heaphone as they stand. Renaming one without the other makes bind
   * fail with this id in its message.
   */
  @NonNull
  public final ImageView heaphoneImage;

  /**
   * The five ImageButton fields, hearOnce, hearThreeTimes, hearTwice, notHear and repeat, must
   * match ImageButton views in the layout. A plain ImageView under one of these ids throws a
   * ClassCastException in bind.
   */
  @NonNull
  public final ImageButton hearOnceButton;

  @NonNull
  public final ImageButton hearThreeTimesButton;

  @NonNull
  public final ImageButton hearTwiceButton;

  @NonNull
  public final LinearLayout llTestTips;

  @NonNull
  public final ImageButton notHearButton;

  @NonNull
  public final ImageButton repeatButton;

  /**
   * Seven LinearLayout fields numbered 1 through 7, each bound to its own test_round id. All seven
   * must exist in the layout, even if a screen shows fewer.
   */
  @NonNull
  public final LinearLayout testRound1;

  @NonNull
  public final LinearLayout testRound2;

  @NonNull
  public final LinearLayout testRound3;

  @NonNull
  public final LinearLayout testRound4;

  @NonNull
  public final LinearLayout testRound5;

  @NonNull
  public final LinearLayout testRound6;

  @NonNull
  public final LinearLayout testRound7;

  /**
   * Three TextViews bound to ids test_title_db, test_title_frequency and test_title_side.
   */
  @NonNull
  public final TextView testTitleDb;

  @NonNull
  public final TextView testTitleFrequency;

  @NonNull
  public final TextView testTitleSide;

  @NonNull
  public final CustomTitleBar titleBar;

  /**
   * Private, with twenty view parameters after the root. The argument order here must match the
   * order used in bind's return call, since several parameters share a type and a swap would still
   * compile.
   */
  private ActivityInDepthTestBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout continueButton, @NonNull TextView continueButtonText,
      @NonNull ImageView heaphoneImage, @NonNull ImageButton hearOnceButton,
      @NonNull ImageButton hearThreeTimesButton, @NonNull ImageButton hearTwiceButton,
      @NonNull LinearLayout llTestTips, @NonNull ImageButton notHearButton,
      @NonNull ImageButton repeatButton, @NonNull LinearLayout testRound1,
      @NonNull LinearLayout testRound2, @NonNull LinearLayout testRound3,
      @NonNull LinearLayout testRound4, @NonNull LinearLayout testRound5,
      @NonNull LinearLayout testRound6, @NonNull LinearLayout testRound7,
      @NonNull TextView testTitleDb, @NonNull TextView testTitleFrequency,
      @NonNull TextView testTitleSide, @NonNull CustomTitleBar titleBar) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.continueButtonText = continueButtonText;
    this.heaphoneImage = heaphoneImage;
    this.hearOnceButton = hearOnceButton;
    this.hearThreeTimesButton = hearThreeTimesButton;
    this.hearTwiceButton = hearTwiceButton;
    this.llTestTips = llTestTips;
    this.notHearButton = notHearButton;
    this.repeatButton = repeatButton;
    this.testRound1 = testRound1;
    this.testRound2 = testRound2;
    this.testRound3 = testRound3;
    this.testRound4 = testRound4;
    this.testRound5 = testRound5;
    this.testRound6 = testRound6;
    this.testRound7 = testRound7;
    this.testTitleDb = testTitleDb;
    this.testTitleFrequency = testTitleFrequency;
    this.testTitleSide = testTitleSide;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInDepthTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInDepthTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent forced to false, so a non-null parent only supplies layout
    // params for the root. Adding the view to the parent is left to the if below.
    View root = inflater.inflate(R.layout.activity_in_depth_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run continue_button first and title_bar last. With several ids missing, the earliest
   * in this sequence is the one reported.
   */
  @NonNull
  public static ActivityInDepthTestBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed check jumps past the return, carrying its id into the error path after the
    // block.
    missingId: {
      id = R.id.continue_button;
      RelativeLayout continueButton = rootView.findViewById(id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.continue_button_text;
      TextView continueButtonText = rootView.findViewById(id);
      if (continueButtonText == null) {
        break missingId;
      }

      id = R.id.heaphone_image;
      ImageView heaphoneImage = rootView.findViewById(id);
      if (heaphoneImage == null) {
        break missingId;
      }

      id = R.id.hear_once_button;
      ImageButton hearOnceButton = rootView.findViewById(id);
      if (hearOnceButton == null) {
        break missingId;
      }

      id = R.id.hear_three_times_button;
      ImageButton hearThreeTimesButton = rootView.findViewById(id);
      if (hearThreeTimesButton == null) {
        break missingId;
      }

      id = R.id.hear_twice_button;
      ImageButton hearTwiceButton = rootView.findViewById(id);
      if (hearTwiceButton == null) {
        break missingId;
      }

      // This id is llTestTips in camel case, unlike the underscore ids around it, so the XML must
      // use exactly that spelling.
      id = R.id.llTestTips;
      LinearLayout llTestTips = rootView.findViewById(id);
      if (llTestTips == null) {
        break missingId;
      }

      id = R.id.not_hear_button;
      ImageButton notHearButton = rootView.findViewById(id);
      if (notHearButton == null) {
        break missingId;
      }

      id = R.id.repeat_button;
      ImageButton repeatButton = rootView.findViewById(id);
      if (repeatButton == null) {
        break missingId;
      }

      id = R.id.test_round1;
      LinearLayout testRound1 = rootView.findViewById(id);
      if (testRound1 == null) {
        break missingId;
      }

      id = R.id.test_round2;
      LinearLayout testRound2 = rootView.findViewById(id);
      if (testRound2 == null) {
        break missingId;
      }

      id = R.id.test_round3;
      LinearLayout testRound3 = rootView.findViewById(id);
      if (testRound3 == null) {
        break missingId;
      }

      id = R.id.test_round4;
      LinearLayout testRound4 = rootView.findViewById(id);
      if (testRound4 == null) {
        break missingId;
      }

      id = R.id.test_round5;
      LinearLayout testRound5 = rootView.findViewById(id);
      if (testRound5 == null) {
        break missingId;
      }

      id = R.id.test_round6;
      LinearLayout testRound6 = rootView.findViewById(id);
      if (testRound6 == null) {
        break missingId;
      }

      id = R.id.test_round7;
      LinearLayout testRound7 = rootView.findViewById(id);
      if (testRound7 == null) {
        break missingId;
      }

      id = R.id.test_title_db;
      TextView testTitleDb = rootView.findViewById(id);
      if (testTitleDb == null) {
        break missingId;
      }

      id = R.id.test_title_frequency;
      TextView testTitleFrequency = rootView.findViewById(id);
      if (testTitleFrequency == null) {
        break missingId;
      }

      id = R.id.test_title_side;
      TextView testTitleSide = rootView.findViewById(id);
      if (testTitleSide == null) {
        break missingId;
      }

      id = R.id.title_bar;
      CustomTitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast assumes the root passed to bind is a RelativeLayout. Any other root type throws a
      // ClassCastException here, after all twenty lookups have succeeded.
      return new ActivityInDepthTestBinding((RelativeLayout) rootView, continueButton,
          continueButtonText, heaphoneImage, hearOnceButton, hearThreeTimesButton, hearTwiceButton,
          llTestTips, notHearButton, repeatButton, testRound1, testRound2, testRound3, testRound4,
          testRound5, testRound6, testRound7, testTitleDb, testTitleFrequency, testTitleSide,
          titleBar);
    }
    // Only the single id that failed is turned into a name, so a layout missing several views
    // needs repeated runs to list them all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
