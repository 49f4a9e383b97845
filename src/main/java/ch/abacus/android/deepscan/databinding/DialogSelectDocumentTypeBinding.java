/*
 * Binds the dialog_select_document_type layout to typed fields: a CoordinatorLayout root holding
 * album, import and scan rows, each with an image, plus a header container and a title. inflate
 * builds the layout and passes its root to bind. bind resolves each child by id in order and
 * throws a NullPointerException naming the first one it cannot find. The root is kept twice, in
 * the private root field and in the public rootView field.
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

public final class DialogSelectDocumentTypeBinding implements ViewBinding {
  /**
   * Returned by getRoot; it holds the same object as rootView.
   */
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final ImageView albumImageView;

  @NonNull
  public final RelativeLayout albumView;

  @NonNull
  public final ImageView importImageView;

  @NonNull
  public final RelativeLayout importView;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  /**
   * A public alias of the root, filled by a cast in bind rather than by a lookup.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final ImageView scanImageView;

  @NonNull
  public final RelativeLayout scanView;

  @NonNull
  public final TextView txtTitle;

  private DialogSelectDocumentTypeBinding(@NonNull CoordinatorLayout root,
      @NonNull ImageView albumImageView, @NonNull RelativeLayout albumView,
      @NonNull ImageView importImageView, @NonNull RelativeLayout importView,
      @NonNull RelativeLayout layoutHeaderContainer, @NonNull CoordinatorLayout rootView,
      @NonNull ImageView scanImageView, @NonNull RelativeLayout scanView,
      @NonNull TextView txtTitle) {
    this.root = root;
    this.albumImageView = albumImageView;
    this.albumView = albumView;
    this.importImageView = importImageView;
    this.importView = importView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.rootView = rootView;
    this.scanImageView = scanImageView;
    this.scanView = scanView;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogSelectDocumentTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectDocumentTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only lends layout params; attaching is left to addView below.
    View root = inflater.inflate(R.layout.dialog_select_document_type, parent, false);
    // A null parent with attachToParent set to true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectDocumentTypeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, if albumImageView and albumView are found but importImageView is absent, id is
    // R.id.importImageView at the break and the message names it.
    missingId: {
      id = R.id.albumImageView;
      ImageView albumImageView = rootView.findViewById(id);
      if (albumImageView == null) {
        break missingId;
      }

      id = R.id.albumView;
      RelativeLayout albumView = rootView.findViewById(id);
      if (albumView == null) {
        break missingId;
      }

      id = R.id.importImageView;
      ImageView importImageView = rootView.findViewById(id);
      if (importImageView == null) {
        break missingId;
      }

      id = R.id.importView;
      RelativeLayout importView = rootView.findViewById(id);
      if (importView == null) {
        break missingId;
      }

      id = R.id.layoutHeaderContainer;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a CoordinatorLayout throws
      // ClassCastException here, before scanImageView is searched.
      CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

      id = R.id.scanImageView;
      ImageView scanImageView = rootView.findViewById(id);
      if (scanImageView == null) {
        break missingId;
      }

      id = R.id.scanView;
      RelativeLayout scanView = rootView.findViewById(id);
      if (scanView == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The first argument fills root and rootView_ fills rootView; both are the view that was
      // passed in.
      return new DialogSelectDocumentTypeBinding((CoordinatorLayout) rootView, albumImageView,
          albumView, importImageView, importView, layoutHeaderContainer, rootView_, scanImageView,
          scanView, txtTitle);
    }
    // Reached only by a break, and turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
