/*
 * Holds direct references to the eleven named children of the activity_in_depth_description layout
 * and to its RelativeLayout root. inflate creates the tree from that layout and passes the root to
 * bind. bind resolves each id in a fixed order and builds the object only when all of them are
 * present. Otherwise it throws a NullPointerException carrying the name of the first id it could
 * not find.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.custom.CustomTitleBar;
import com.norratix.earbuds.hearclarity.custom.Typewriter;

public final class ActivityInDepthDescriptionBinding implements ViewBinding {
  /**
   * bind casts the incoming root to RelativeLayout, so replacing the layout's top element with
   * another type breaks every bind call.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Three fields typed as the project's Typewriter view. The ids in the layout must point at that
   * class, because findViewById assigns into this type and a mismatch throws a ClassCastException.
   */
  @NonNull
  public final Typewriter description1;

  @NonNull
  public final Typewriter description2;

  @NonNull
  public final Typewriter description3;

  @NonNull
  public final ImageView hearOnceImage;

  @NonNull
  public final ImageView hearThreeTimesImage;

  @NonNull
  public final ImageView hearTwiceImage;

  @NonNull
  public final ImageView notHearImage;

  @NonNull
  public final ImageView repeatImage;

  @NonNull
  public final RelativeLayout startButton;

  @NonNull
  public final CustomTitleBar titleBar;

  @NonNull
  public final TextView titleText;

  /**
   * Reachable only from bind, after every argument has passed its null check, so every public
   * field here is non-null for the object's life.
   */
  private ActivityInDepthDescriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull Typewriter description1, @NonNull Typewriter description2,
      @NonNull Typewriter description3, @NonNull ImageView hearOnceImage,
      @NonNull ImageView hearThreeTimesImage, @NonNull ImageView hearTwiceImage,
      @NonNull ImageView notHearImage, @NonNull ImageView repeatImage,
      @NonNull RelativeLayout startButton, @NonNull CustomTitleBar titleBar,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.description1 = description1;
    this.description2 = description2;
    this.description3 = description3;
    this.hearOnceImage = hearOnceImage;
    this.hearThreeTimesImage = hearThreeTimesImage;
    this.hearTwiceImage = hearTwiceImage;
    this.notHearImage = notHearImage;
    this.repeatImage = repeatImage;
    this.startButton = startButton;
    this.titleBar = titleBar;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInDepthDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInDepthDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps the inflater from attaching the view. The parent, when given, only
    // shapes the root's layout params, and the if below adds the view when asked.
    View root = inflater.inflate(R.layout.activity_in_depth_description, parent, false);
    // A true flag with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups are ordered description1 to 3, the five images, start_button, title_bar, then
   * title_text. That order decides which id the error reports when several are absent.
   */
  @NonNull
  public static ActivityInDepthDescriptionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Leaving this block early by break is the failure path. The only normal exit is the return at
    // its end.
    missingId: {
      id = R.id.description1;
      Typewriter description1 = rootView.findViewById(id);
      if (description1 == null) {
        break missingId;
      }

      id = R.id.description2;
      Typewriter description2 = rootView.findViewById(id);
      if (description2 == null) {
        break missingId;
      }

      id = R.id.description3;
      Typewriter description3 = rootView.findViewById(id);
      if (description3 == null) {
        break missingId;
      }

      id = R.id.hear_once_image;
      ImageView hearOnceImage = rootView.findViewById(id);
      if (hearOnceImage == null) {
        break missingId;
      }

      id = R.id.hear_three_times_image;
      ImageView hearThreeTimesImage = rootView.findViewById(id);
      if (hearThreeTimesImage == null) {
        break missingId;
      }

      id = R.id.hear_twice_image;
      ImageView hearTwiceImage = rootView.findViewById(id);
      if (hearTwiceImage == null) {
        break missingId;
      }

      id = R.id.not_hear_image;
      ImageView notHearImage = rootView.findViewById(id);
      if (notHearImage == null) {
        break missingId;
      }

      id = R.id.repeat_image;
      ImageView repeatImage = rootView.findViewById(id);
      if (repeatImage == null) {
        break missingId;
      }

      id = R.id.start_button;
      RelativeLayout startButton = rootView.findViewById(id);
      if (startButton == null) {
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

      return new ActivityInDepthDescriptionBinding((RelativeLayout) rootView, description1,
          description2, description3, hearOnceImage, hearThreeTimesImage, hearTwiceImage,
          notHearImage, repeatImage, startButton, titleBar, titleText);
    }
    // Resolves the failed numeric id to its resource name so the message reads as the XML id, not
    // a number. An id unknown to these resources throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
