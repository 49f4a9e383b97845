/*
 * Binds the view_dialog_item_divider resource, a single view with no children to look up. inflate
 * builds it and bind only checks the root for null before wrapping it, so getRoot is the sole
 * accessor.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class ViewDialogItemDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ViewDialogItemDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogItemDividerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the divider detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogItemDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attaching is done by the addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_dialog_item_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogItemDividerBinding bind(@NonNull View rootView) {
    // With no children to check, this null test is the only validation, and it throws with the
    // text "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewDialogItemDividerBinding(rootView);
  }
}
