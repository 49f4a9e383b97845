/*
 * Binds the progress_bar_linear_layout resource, whose RelativeLayout root holds a message text, a
 * percentage text and a linear progress indicator. inflate and bind hand those three views to
 * callers as final fields. bind checks them one by one and builds the object only when all three
 * are found. Otherwise it throws with the resource name of the missing one.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ProgressBarLinearLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView percentage;

  @NonNull
  public final LinearProgressIndicator progressBar;

  /**
   * Reached only from bind, so every field is non-null from the start.
   */
  private ProgressBarLinearLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView message, @NonNull TextView percentage,
      @NonNull LinearProgressIndicator progressBar) {
    this.rootView = rootView;
    this.message = message;
    this.percentage = percentage;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarLinearLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarLinearLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the explicit addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.progress_bar_linear_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarLinearLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run message, percentage, progressBar in that order. If several are absent, only
      // the first in that order is reported.
      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.percentage;
      TextView percentage = rootView.findViewById(id);
      if (percentage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; a root of another type throws ClassCastException here.
      return new ProgressBarLinearLayoutBinding((RelativeLayout) rootView, message, percentage,
          progressBar);
    }
    // The resource name of the last id assigned tells the caller which view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
