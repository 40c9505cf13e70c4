/*
 * View binding for the device-search layout, whose root is a LinearLayout with seven required
 * children: a description and title text, a RecyclerView for found devices, two
 * CircularProgressBar spinners from the castorflex library, a search icon and the project's
 * CustomTitleBar. inflate always inflates detached, optionally adds the result to a parent and
 * then calls bind. bind resolves each child by id in a fixed order and builds the binding only
 * when all are found, otherwise it throws naming the first absent id.
 */
package com.norratix.earbuds.hearclarity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.custom.CustomTitleBar;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public final class ActivityDeviceSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final RecyclerView deviceFoundRecyclerView;

  @NonNull
  public final CircularProgressBar progressCircle;

  @NonNull
  public final CircularProgressBar progressCircleHa;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final CustomTitleBar titleBar;

  @NonNull
  public final TextView titleText;

  private ActivityDeviceSearchBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionText, @NonNull RecyclerView deviceFoundRecyclerView,
      @NonNull CircularProgressBar progressCircle, @NonNull CircularProgressBar progressCircleHa,
      @NonNull ImageView searchIcon, @NonNull CustomTitleBar titleBar,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.deviceFoundRecyclerView = deviceFoundRecyclerView;
    this.progressCircle = progressCircle;
    this.progressCircleHa = progressCircleHa;
    this.searchIcon = searchIcon;
    this.titleBar = titleBar;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind must cast, not
    // the parent container.
    View root = inflater.inflate(R.layout.activity_device_search, parent, false);
    if (attachToParent) {
      // The layout is attached only now, and only on request, after inflation produced it
      // detached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceSearchBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first; on a null result the break leaves that id available for
    // the error message below.
    missingId: {
      id = R.id.description_text;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.device_found_recycler_view;
      RecyclerView deviceFoundRecyclerView = rootView.findViewById(id);
      if (deviceFoundRecyclerView == null) {
        break missingId;
      }

      // Both progress_circle and progress_circle_ha must be present; a layout that drops either
      // one fails here or at the next lookup.
      id = R.id.progress_circle;
      CircularProgressBar progressCircle = rootView.findViewById(id);
      if (progressCircle == null) {
        break missingId;
      }

      id = R.id.progress_circle_ha;
      CircularProgressBar progressCircleHa = rootView.findViewById(id);
      if (progressCircleHa == null) {
        break missingId;
      }

      id = R.id.search_icon;
      ImageView searchIcon = rootView.findViewById(id);
      if (searchIcon == null) {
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

      // Reached only after all seven lookups return views; the cast requires the root to be a
      // LinearLayout.
      return new ActivityDeviceSearchBinding((LinearLayout) rootView, descriptionText,
          deviceFoundRecyclerView, progressCircle, progressCircleHa, searchIcon, titleBar,
          titleText);
    }
    // Produces a name of the form package:id/search_icon, and the thrown NullPointerException
    // carries it after the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
