/*
 * Holds typed references to the views of the dialog_document_context layout so callers reach them
 * without repeated lookups. Both inflate methods inflate the layout and pass its root to bind,
 * which finds each required child by ID, casts the root to CoordinatorLayout and builds the holder
 * with final fields. Callers that already have an inflated root can call bind directly. The same
 * root object ends up in both the private field returned by getRoot and the public rootView field.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class DialogDocumentContextBinding implements ViewBinding {
  /**
   * Root handed out by getRoot; bind fills it with the same cast view it puts into rootView.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final ImageView copyImageView;

  @NonNull
  public final RelativeLayout copyView;

  @NonNull
  public final ImageView deleteImageView;

  @NonNull
  public final RelativeLayout deleteView;

  @NonNull
  public final ImageView duplicateImageView;

  @NonNull
  public final RelativeLayout duplicateView;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  /**
   * Public alias of the root: bind casts the passed view rather than looking it up by ID, so this
   * is always the same object as rootView_.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final TextView txtTitle;

  private DialogDocumentContextBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull ImageView copyImageView, @NonNull RelativeLayout copyView,
      @NonNull ImageView deleteImageView, @NonNull RelativeLayout deleteView,
      @NonNull ImageView duplicateImageView, @NonNull RelativeLayout duplicateView,
      @NonNull RelativeLayout layoutHeaderContainer, @NonNull CoordinatorLayout rootView,
      @NonNull TextView txtTitle) {
    this.rootView_ = rootView_;
    this.copyImageView = copyImageView;
    this.copyView = copyView;
    this.deleteImageView = deleteImageView;
    this.deleteView = deleteView;
    this.duplicateImageView = duplicateImageView;
    this.duplicateView = duplicateView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.rootView = rootView;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogDocumentContextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDocumentContextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards; passing parent still
    // lets the inflater build layout parameters that match the parent's type.
    View root = inflater.inflate(R.layout.dialog_document_context, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDocumentContextBinding bind(@NonNull View rootView) {
    // Keeps the ID of the lookup in progress so the code after the labeled block can name the view
    // that was not found.
    int id;
    // Any failed lookup breaks out of this block, skipping the return and falling through to the
    // throw. Lookups run in a fixed order, so only the first missing view is reported.
    missingId: {
      id = R.id.copyImageView;
      ImageView copyImageView = rootView.findViewById(id);
      if (copyImageView == null) {
        break missingId;
      }

      id = R.id.copyView;
      RelativeLayout copyView = rootView.findViewById(id);
      if (copyView == null) {
        break missingId;
      }

      id = R.id.deleteImageView;
      ImageView deleteImageView = rootView.findViewById(id);
      if (deleteImageView == null) {
        break missingId;
      }

      id = R.id.deleteView;
      RelativeLayout deleteView = rootView.findViewById(id);
      if (deleteView == null) {
        break missingId;
      }

      id = R.id.duplicateImageView;
      ImageView duplicateImageView = rootView.findViewById(id);
      if (duplicateImageView == null) {
        break missingId;
      }

      id = R.id.duplicateView;
      RelativeLayout duplicateView = rootView.findViewById(id);
      if (duplicateView == null) {
        break missingId;
      }

      id = R.id.layoutHeaderContainer;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      // The cast happens before the txtTitle lookup, so a root that is not a CoordinatorLayout
      // fails with ClassCastException even when txtTitle is also missing.
      CoordinatorLayout rootView_0 = (CoordinatorLayout) rootView;

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast again for rootView_, so both root fields refer to one object.
      return new DialogDocumentContextBinding((CoordinatorLayout) rootView, copyImageView, copyView,
          deleteImageView, deleteView, duplicateImageView, duplicateView, layoutHeaderContainer,
          rootView_0, txtTitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry name; for example, a
    // missing deleteView gives a message ending in id/deleteView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
