/*
 * Binds the dialog_bottom_sheet_list layout. inflate builds the view tree and passes it to bind,
 * which resolves the list, header container, progress indicator and title by id and wraps them
 * together with the CoordinatorLayout root. If any of the four lookups fails, bind throws with the
 * missing view's resource name, so a returned binding always holds non-null views.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class DialogBottomSheetListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final RecyclerView boxList;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final ProgressBar progressIndicator;

  /**
   * Refers to the same CoordinatorLayout as rootView_, because bind hands in the cast root for
   * both.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final TextView txtTitle;

  private DialogBottomSheetListBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull RecyclerView boxList, @NonNull RelativeLayout layoutHeaderContainer,
      @NonNull ProgressBar progressIndicator, @NonNull CoordinatorLayout rootView,
      @NonNull TextView txtTitle) {
    this.rootView_ = rootView_;
    this.boxList = boxList;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.progressIndicator = progressIndicator;
    this.rootView = rootView;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogBottomSheetListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view itself. When attachToParent is true, the root is added to
   * parent afterwards, which requires parent to be non-null.
   */
  @NonNull
  public static DialogBottomSheetListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetListBinding bind(@NonNull View rootView) {
    // Tracks the id currently being looked up, so the failure path after the block can name it.
    int id;
    missingId: {
      id = R.id.boxList;
      RecyclerView boxList = rootView.findViewById(id);
      if (boxList == null) {
        break missingId;
      }

      id = R.id.layoutHeaderContainer;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      ProgressBar progressIndicator = rootView.findViewById(id);
      if (progressIndicator == null) {
        break missingId;
      }

      // Casting the given view yields the rootView field. A view of another type fails here with
      // ClassCastException, before txtTitle is looked up.
      CoordinatorLayout rootView1 = (CoordinatorLayout) rootView;

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new DialogBottomSheetListBinding((CoordinatorLayout) rootView, boxList,
          layoutHeaderContainer, progressIndicator, rootView1, txtTitle);
    }
    // Example: a layout that lacks progressIndicator exits the block with id equal to
    // R.id.progressIndicator, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
