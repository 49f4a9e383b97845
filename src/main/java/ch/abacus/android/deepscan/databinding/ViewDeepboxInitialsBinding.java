/*
 * Binds the view_deepbox_initials resource: a RelativeLayout root holding a CardView and a
 * TextView for header initials. inflate produces the tree and passes it to bind. bind finds both
 * children by id before the private constructor stores them with the root. If either is missing,
 * bind throws with that view's resource name, so callers never see a half-filled binding.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class ViewDeepboxInitialsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView boxImageView;

  @NonNull
  public final TextView headerInitials;

  /**
   * Private, so every instance passes through the checks in bind.
   */
  private ViewDeepboxInitialsBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView boxImageView, @NonNull TextView headerInitials) {
    this.rootView = rootView;
    this.boxImageView = boxImageView;
    this.headerInitials = headerInitials;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeepboxInitialsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the inflated root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDeepboxInitialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, lends layout params but is not attached to by the inflater. The addView
    // below attaches only when asked and needs a non-null parent then.
    View root = inflater.inflate(R.layout.view_deepbox_initials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeepboxInitialsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // boxImageView is checked before headerInitials, so if both are absent the error names
      // boxImageView.
      id = R.id.boxImageView;
      CardView boxImageView = rootView.findViewById(id);
      if (boxImageView == null) {
        break missingId;
      }

      id = R.id.headerInitials;
      TextView headerInitials = rootView.findViewById(id);
      if (headerInitials == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new ViewDeepboxInitialsBinding((RelativeLayout) rootView, boxImageView,
          headerInitials);
    }
    // id holds the id that failed, and its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
