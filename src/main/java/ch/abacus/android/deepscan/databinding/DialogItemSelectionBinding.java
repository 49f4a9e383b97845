/*
 * Gives typed access to the views of the dialog_item_selection layout: a list, an empty-state
 * text, a progress indicator, a retry image, a search card and field, a select button, a toolbar
 * and a title. The inflate overloads inflate the layout and pass its root to bind, which resolves
 * each child by ID in a fixed order. Binding stops at the first absent view with an exception
 * naming it. The root view is never looked up; it is cast to CoordinatorLayout and stored twice,
 * once privately for getRoot and once in the public rootView field.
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class DialogItemSelectionBinding implements ViewBinding {
  /**
   * Backing field for getRoot; bind stores the same object here as in rootView.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final ImageView retryButton;

  /**
   * Public alias of the root: bind casts the passed view instead of searching for it, so it always
   * matches rootView_.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final CardView searchContainer;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TextView selectButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtTitle;

  private DialogItemSelectionBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull TextView emptyView, @NonNull RecyclerView itemList,
      @NonNull RelativeLayout layoutHeaderContainer,
      @NonNull CircularProgressIndicator progressIndicator, @NonNull ImageView retryButton,
      @NonNull CoordinatorLayout rootView, @NonNull CardView searchContainer,
      @NonNull SearchView searchView, @NonNull TextView selectButton, @NonNull Toolbar toolbar,
      @NonNull TextView txtTitle) {
    this.rootView_ = rootView_;
    this.emptyView = emptyView;
    this.itemList = itemList;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.progressIndicator = progressIndicator;
    this.retryButton = retryButton;
    this.rootView = rootView;
    this.searchContainer = searchContainer;
    this.searchView = searchView;
    this.selectButton = selectButton;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogItemSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag given to the inflater is always false; attaching is done by addView below,
    // while parent still shapes the layout parameters.
    View root = inflater.inflate(R.layout.dialog_item_selection, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemSelectionBinding bind(@NonNull View rootView) {
    // The last ID tried; after a break it names the view that was not found.
    int id;
    // Breaking out of this label skips the return and lands on the throw. With ten ID lookups
    // checked in order, a layout lacking both searchView and toolbar reports only searchView.
    missingId: {
      id = R.id.emptyView;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.layoutHeaderContainer;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      CircularProgressIndicator progressIndicator = rootView.findViewById(id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.retryButton;
      ImageView retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      // The root cast sits between the retryButton and searchContainer lookups, so a wrongly typed
      // root raises ClassCastException once the first five views are found, before the rest are
      // checked.
      CoordinatorLayout rootView_0 = (CoordinatorLayout) rootView;

      id = R.id.searchContainer;
      CardView searchContainer = rootView.findViewById(id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.selectButton;
      TextView selectButton = rootView.findViewById(id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // Casting the root again for rootView_ means both root fields hold the same view.
      return new DialogItemSelectionBinding((CoordinatorLayout) rootView, emptyView, itemList,
          layoutHeaderContainer, progressIndicator, retryButton, rootView_0, searchContainer,
          searchView, selectButton, toolbar, txtTitle);
    }
    // Converts the numeric ID to a package:type/entry name, so a missing selectButton yields a
    // message ending in id/selectButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
