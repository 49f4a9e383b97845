/*
 * Binds the dialog_move_item layout, a LinearLayout root with a navigation text and a divider
 * text, to typed fields. The inflate overloads inflate the layout and pass the root to bind, which
 * finds both texts by ID and throws, naming the first one absent, before building the holder.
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

public final class DialogMoveItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navigationDivider;

  @NonNull
  public final TextView navigationText;

  private DialogMoveItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView navigationDivider, @NonNull TextView navigationText) {
    this.rootView = rootView;
    this.navigationDivider = navigationDivider;
    this.navigationText = navigationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMoveItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root stays detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMoveItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below attaches when asked; parent is passed only for layout parameters and must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_move_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMoveItemBinding bind(@NonNull View rootView) {
    int id;
    // A missing navigationDivider is reported before navigationText is even searched, since each
    // failure breaks straight to the throw.
    missingId: {
      id = R.id.navigationDivider;
      TextView navigationDivider = rootView.findViewById(id);
      if (navigationDivider == null) {
        break missingId;
      }

      id = R.id.navigationText;
      TextView navigationText = rootView.findViewById(id);
      if (navigationText == null) {
        break missingId;
      }

      // The root is cast only after both texts are found, so a non-LinearLayout root raises
      // ClassCastException instead of the missing-view error.
      return new DialogMoveItemBinding((LinearLayout) rootView, navigationDivider, navigationText);
    }
    // getResourceName yields the package:type/entry name, so the message ends in id/navigationText
    // when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
