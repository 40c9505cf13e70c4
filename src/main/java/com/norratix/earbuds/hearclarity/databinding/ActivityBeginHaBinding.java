/*
 * View binding for the begin-screen variant whose RelativeLayout root holds eleven required
 * children. Next to the login, start and resent buttons, login label, text container,
 * email-not-verified dialog and version label of the plain begin screen, it adds a background
 * image and the text views tvAlreadyWithUs, tvYinsi and tvYonghu. Both inflate overloads end in
 * bind, which resolves every child by id, background_image first and versionInfo last, and builds
 * the immutable binding only when all are present. The first absent id ends the lookup with an
 * exception naming it.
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

public final class ActivityBeginHaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final RelativeLayout emailNotVerifiedDialog;

  @NonNull
  public final LinearLayout loginButton;

  @NonNull
  public final TextView loginButtonText;

  @NonNull
  public final RelativeLayout resentButton;

  @NonNull
  public final RelativeLayout startButton;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView tvAlreadyWithUs;

  @NonNull
  public final TextView tvYinsi;

  @NonNull
  public final TextView tvYonghu;

  @NonNull
  public final TextView versionInfo;

  /**
   * Parameters are in the same alphabetical order as the fields, which is also the order bind
   * resolves them in.
   */
  private ActivityBeginHaBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull RelativeLayout emailNotVerifiedDialog,
      @NonNull LinearLayout loginButton, @NonNull TextView loginButtonText,
      @NonNull RelativeLayout resentButton, @NonNull RelativeLayout startButton,
      @NonNull LinearLayout textContainer, @NonNull TextView tvAlreadyWithUs,
      @NonNull TextView tvYinsi, @NonNull TextView tvYonghu, @NonNull TextView versionInfo) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.emailNotVerifiedDialog = emailNotVerifiedDialog;
    this.loginButton = loginButton;
    this.loginButtonText = loginButtonText;
    this.resentButton = resentButton;
    this.startButton = startButton;
    this.textContainer = textContainer;
    this.tvAlreadyWithUs = tvAlreadyWithUs;
    this.tvYinsi = tvYinsi;
    this.tvYonghu = tvYonghu;
    this.versionInfo = versionInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBeginHaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBeginHaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from returning the parent, so root is the layout's own
    // RelativeLayout; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_begin_ha, parent, false);
    if (attachToParent) {
      // Adding the view manually after inflation has the same visible effect as attachToRoot but
      // keeps the return value usable for bind.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBeginHaBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a labeled block; a break skips the constructor and falls through to the error
    // path with id left on the failing entry.
    missingId: {
      // findViewById searches the root and its descendants, so children may sit at any depth in
      // the layout.
      id = R.id.background_image;
      ImageView backgroundImage = rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.email_not_verified_dialog;
      RelativeLayout emailNotVerifiedDialog = rootView.findViewById(id);
      if (emailNotVerifiedDialog == null) {
        break missingId;
      }

      id = R.id.login_button;
      LinearLayout loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_button_text;
      TextView loginButtonText = rootView.findViewById(id);
      if (loginButtonText == null) {
        break missingId;
      }

      id = R.id.resent_button;
      RelativeLayout resentButton = rootView.findViewById(id);
      if (resentButton == null) {
        break missingId;
      }

      id = R.id.start_button;
      RelativeLayout startButton = rootView.findViewById(id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.text_container;
      LinearLayout textContainer = rootView.findViewById(id);
      if (textContainer == null) {
        break missingId;
      }

      // For example, if tv_already_with_us is absent, id stays R.id.tv_already_with_us, the block
      // exits here and tv_yinsi, tv_yonghu and versionInfo are never searched.
      id = R.id.tv_already_with_us;
      TextView tvAlreadyWithUs = rootView.findViewById(id);
      if (tvAlreadyWithUs == null) {
        break missingId;
      }

      id = R.id.tv_yinsi;
      TextView tvYinsi = rootView.findViewById(id);
      if (tvYinsi == null) {
        break missingId;
      }

      id = R.id.tv_yonghu;
      TextView tvYonghu = rootView.findViewById(id);
      if (tvYonghu == null) {
        break missingId;
      }

      id = R.id.versionInfo;
      TextView versionInfo = rootView.findViewById(id);
      if (versionInfo == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root must itself be a RelativeLayout or
      // the cast fails.
      return new ActivityBeginHaBinding((RelativeLayout) rootView, backgroundImage,
          emailNotVerifiedDialog, loginButton, loginButtonText, resentButton, startButton,
          textContainer, tvAlreadyWithUs, tvYinsi, tvYonghu, versionInfo);
    }
    // Converts the saved numeric id to its resource name so the message shows which view is
    // missing rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though the cause is a layout without the
    // expected id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
