/*
 * View binding for the begin-screen layout, whose root is a RelativeLayout holding seven required
 * children: login button and label, start and resent buttons, a text container, an
 * email-not-verified dialog and a version label. inflate builds the layout and passes its root to
 * bind. bind looks the children up by id in a fixed order and either constructs the binding with
 * all of them or throws at the first id it cannot find. The fields are final, so a binding keeps
 * the same view references for its whole life.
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

public final class ActivityBeginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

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
  public final TextView versionInfo;

  private ActivityBeginBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout emailNotVerifiedDialog, @NonNull LinearLayout loginButton,
      @NonNull TextView loginButtonText, @NonNull RelativeLayout resentButton,
      @NonNull RelativeLayout startButton, @NonNull LinearLayout textContainer,
      @NonNull TextView versionInfo) {
    this.rootView = rootView;
    this.emailNotVerifiedDialog = emailNotVerifiedDialog;
    this.loginButton = loginButton;
    this.loginButtonText = loginButtonText;
    this.resentButton = resentButton;
    this.startButton = startButton;
    this.textContainer = textContainer;
    this.versionInfo = versionInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBeginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBeginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false so inflate returns the layout's own root rather than the
    // parent; parent is still passed so the root gets layout params generated for that container.
    View root = inflater.inflate(R.layout.activity_begin, parent, false);
    if (attachToParent) {
      // Attaching by hand afterwards keeps root pointing at the inflated view that bind expects.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBeginBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so when a search returns null and the block is left,
    // id still holds the id of the view that was missing.
    missingId: {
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

      id = R.id.versionInfo;
      TextView versionInfo = rootView.findViewById(id);
      if (versionInfo == null) {
        break missingId;
      }

      // The cast requires the bound view itself to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActivityBeginBinding((RelativeLayout) rootView, emailNotVerifiedDialog,
          loginButton, loginButtonText, resentButton, startButton, textContainer, versionInfo);
    }
    // getResourceName turns the numeric id into a readable name of the form
    // package:id/login_button for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child is reported as a NullPointerException, and ids after it in the order are
    // never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
