/*
 * Wraps the progress_bar_circular_layout resource as typed fields. inflate builds the view tree
 * and hands it to bind. bind finds the message text and the circular indicator, then the private
 * constructor stores them with the root. Callers then reach each child through a final field
 * instead of searching again.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ProgressBarCircularLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final CircularProgressIndicator progressBarCircular;

  /**
   * Private, so instances come only from bind, which has already checked that both children exist.
   */
  private ProgressBarCircularLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView message, @NonNull CircularProgressIndicator progressBarCircular) {
    this.rootView = rootView;
    this.message = message;
    this.progressBarCircular = progressBarCircular;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarCircularLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarCircularLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from the parent
    // without adding the view. The add happens below only on request, so attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.progress_bar_circular_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarCircularLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.progressBarCircular;
      CircularProgressIndicator progressBarCircular = rootView.findViewById(id);
      if (progressBarCircular == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // ClassCastException.
      return new ProgressBarCircularLayoutBinding((LinearLayout) rootView, message,
          progressBarCircular);
    }
    // id still holds the last id tried, so the message names the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
