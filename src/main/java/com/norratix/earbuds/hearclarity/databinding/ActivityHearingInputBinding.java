/*
 * Finds each child view of the activity_hearing_input layout once and keeps it in a final field,
 * so callers reach any widget without calling findViewById again. Instances come only through
 * inflate or bind. inflate builds the view tree from the layout resource and passes its root to
 * bind. bind looks up the twenty-five children by id in a fixed order and calls the private
 * constructor only when every one is found. The first absent id stops the lookup and throws a
 * NullPointerException that names that id, so a layout edit that drops or renames an id fails at
 * bind time rather than at first use.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.custom.CustomTitleBar;

/**
 * Implements ViewBinding so code written against that interface can reach the inflated tree
 * through getRoot without knowing this concrete type.
 */
public final class ActivityHearingInputBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts the view it is given to
   * RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout closeBtn;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView dialogTitleText;

  @NonNull
  public final RelativeLayout infoDialog;

  @NonNull
  public final TextView informationMessage;

  /**
   * Fourteen EditText fields follow, one Left and one Right for each of the numbers 125, 250, 500,
   * 1000, 2000, 4000 and 8000 in their ids. They are declared in string order of their names, not
   * numeric order, so 1000 comes before 125.
   */
  @NonNull
  public final EditText input1000Left;

  @NonNull
  public final EditText input1000Right;

  @NonNull
  public final EditText input125Left;

  @NonNull
  public final EditText input125Right;

  @NonNull
  public final EditText input2000Left;

  @NonNull
  public final EditText input2000Right;

  @NonNull
  public final EditText input250Left;

  @NonNull
  public final EditText input250Right;

  @NonNull
  public final EditText input4000Left;

  @NonNull
  public final EditText input4000Right;

  @NonNull
  public final EditText input500Left;

  @NonNull
  public final EditText input500Right;

  @NonNull
  public final EditText input8000Left;

  @NonNull
  public final EditText input8000Right;

  @NonNull
  public final LinearLayout inputContainer;

  @NonNull
  public final TextView nextButtonText;

  @NonNull
  public final RelativeLayout saveButton;

  @NonNull
  public final CustomTitleBar titleBar;

  @NonNull
  public final LinearLayout titleSection;

  @NonNull
  public final TextView titleText;

  /**
   * Private so that the only way in is bind, which has already checked every argument for null.
   * The constructor only stores references and performs no lookups of its own.
   */
  private ActivityHearingInputBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout closeBtn, @NonNull TextView deviceName,
      @NonNull TextView dialogTitleText, @NonNull RelativeLayout infoDialog,
      @NonNull TextView informationMessage, @NonNull EditText input1000Left,
      @NonNull EditText input1000Right, @NonNull EditText input125Left,
      @NonNull EditText input125Right, @NonNull EditText input2000Left,
      @NonNull EditText input2000Right, @NonNull EditText input250Left,
      @NonNull EditText input250Right, @NonNull EditText input4000Left,
      @NonNull EditText input4000Right, @NonNull EditText input500Left,
      @NonNull EditText input500Right, @NonNull EditText input8000Left,
      @NonNull EditText input8000Right, @NonNull LinearLayout inputContainer,
      @NonNull TextView nextButtonText, @NonNull RelativeLayout saveButton,
      @NonNull CustomTitleBar titleBar, @NonNull LinearLayout titleSection,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.deviceName = deviceName;
    this.dialogTitleText = dialogTitleText;
    this.infoDialog = infoDialog;
    this.informationMessage = informationMessage;
    this.input1000Left = input1000Left;
    this.input1000Right = input1000Right;
    this.input125Left = input125Left;
    this.input125Right = input125Right;
    this.input2000Left = input2000Left;
    this.input2000Right = input2000Right;
    this.input250Left = input250Left;
    this.input250Right = input250Right;
    this.input4000Left = input4000Left;
    this.input4000Right = input4000Right;
    this.input500Left = input500Left;
    this.input500Right = input500Right;
    this.input8000Left = input8000Left;
    this.input8000Right = input8000Right;
    this.inputContainer = inputContainer;
    this.nextButtonText = nextButtonText;
    this.saveButton = saveButton;
    this.titleBar = titleBar;
    this.titleSection = titleSection;
    this.titleText = titleText;
  }

  /**
   * Returns the same view that bind received, typed as RelativeLayout rather than View, so callers
   * can use it without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container against which to resolve the root's layout_
   * attributes, so those are dropped. Use the three-argument form when the view is headed into a
   * known ViewGroup.
   */
  @NonNull
  public static ActivityHearingInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHearingInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attachToParent is true. The parent is used only to
    // build correct layout params for the root, and attaching is done by addView below.
    View root = inflater.inflate(R.layout.activity_hearing_input, parent, false);
    // When attachToParent is true, parent must be non-null, or parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree carries these ids, such as one inflated by other code. If the
   * root itself is not a RelativeLayout, the cast in the final return throws a ClassCastException.
   */
  @NonNull
  public static ActivityHearingInputBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break missingId skips the return and falls through to the error code below, with id
    // still holding the lookup that failed. Reaching the return means all twenty-five lookups
    // succeeded.
    missingId: {
      id = R.id.close_btn;
      // findViewById searches this view and its descendants. If a view with the id exists but is
      // of another class, the assignment throws a ClassCastException instead of yielding null.
      RelativeLayout closeBtn = rootView.findViewById(id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.dialog_title_text;
      TextView dialogTitleText = rootView.findViewById(id);
      if (dialogTitleText == null) {
        break missingId;
      }

      id = R.id.info_dialog;
      RelativeLayout infoDialog = rootView.findViewById(id);
      if (infoDialog == null) {
        break missingId;
      }

      id = R.id.information_message;
      TextView informationMessage = rootView.findViewById(id);
      if (informationMessage == null) {
        break missingId;
      }

      // The fourteen input lookups run in the same string order as the field declarations. When
      // several are missing, the first in this order, such as input_1000_left before
      // input_125_left, is the one reported.
      id = R.id.input_1000_left;
      EditText input1000Left = rootView.findViewById(id);
      if (input1000Left == null) {
        break missingId;
      }

      id = R.id.input_1000_right;
      EditText input1000Right = rootView.findViewById(id);
      if (input1000Right == null) {
        break missingId;
      }

      id = R.id.input_125_left;
      EditText input125Left = rootView.findViewById(id);
      if (input125Left == null) {
        break missingId;
      }

      id = R.id.input_125_right;
      EditText input125Right = rootView.findViewById(id);
      if (input125Right == null) {
        break missingId;
      }

      id = R.id.input_2000_left;
      EditText input2000Left = rootView.findViewById(id);
      if (input2000Left == null) {
        break missingId;
      }

      id = R.id.input_2000_right;
      EditText input2000Right = rootView.findViewById(id);
      if (input2000Right == null) {
        break missingId;
      }

      id = R.id.input_250_left;
      EditText input250Left = rootView.findViewById(id);
      if (input250Left == null) {
        break missingId;
      }

      id = R.id.input_250_right;
      EditText input250Right = rootView.findViewById(id);
      if (input250Right == null) {
        break missingId;
      }

      id = R.id.input_4000_left;
      EditText input4000Left = rootView.findViewById(id);
      if (input4000Left == null) {
        break missingId;
      }

      id = R.id.input_4000_right;
      EditText input4000Right = rootView.findViewById(id);
      if (input4000Right == null) {
        break missingId;
      }

      id = R.id.input_500_left;
      EditText input500Left = rootView.findViewById(id);
      if (input500Left == null) {
        break missingId;
      }

      id = R.id.input_500_right;
      EditText input500Right = rootView.findViewById(id);
      if (input500Right == null) {
        break missingId;
      }

      id = R.id.input_8000_left;
      EditText input8000Left = rootView.findViewById(id);
      if (input8000Left == null) {
        break missingId;
      }

      id = R.id.input_8000_right;
      EditText input8000Right = rootView.findViewById(id);
      if (input8000Right == null) {
        break missingId;
      }

      id = R.id.input_container;
      LinearLayout inputContainer = rootView.findViewById(id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.next_button_text;
      TextView nextButtonText = rootView.findViewById(id);
      if (nextButtonText == null) {
        break missingId;
      }

      id = R.id.save_button;
      RelativeLayout saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.title_bar;
      CustomTitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.title_section;
      LinearLayout titleSection = rootView.findViewById(id);
      if (titleSection == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      return new ActivityHearingInputBinding((RelativeLayout) rootView, closeBtn, deviceName,
          dialogTitleText, infoDialog, informationMessage, input1000Left, input1000Right,
          input125Left, input125Right, input2000Left, input2000Right, input250Left, input250Right,
          input4000Left, input4000Right, input500Left, input500Right, input8000Left, input8000Right,
          inputContainer, nextButtonText, saveButton, titleBar, titleSection, titleText);
    }
    // getResourceName turns the numeric id into its full package:type/entry form, for example
    // ending in id/close_btn. An id that has no entry in these resources makes it throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers need no try block. Only one missing view is ever named per failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
