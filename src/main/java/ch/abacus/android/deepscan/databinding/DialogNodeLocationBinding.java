/*
 * Binds the views of the dialog_node_location layout to typed fields, so callers reach them
 * without their own lookups. Callers either use inflate, which inflates the layout and passes its
 * root to bind, or call bind directly on a root inflated elsewhere. bind looks up each required
 * child by id in a fixed order. It either returns a binding with every field set or throws a
 * NullPointerException naming the first id it could not find. The root must be a
 * CoordinatorLayout, and the rootView_ and rootView fields both hold that same root object.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class DialogNodeLocationBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it with the same object it also stores in the public rootView
   * field.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final Button actionButtonInbox;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final LinearLayout currentTitleText;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final MaterialButton errorViewRefresh;

  @NonNull
  public final HorizontalScrollView headerView;

  @NonNull
  public final CircularProgressIndicator loadingIndicator;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The same object as rootView_, exposed publicly; bind fills it by casting the root, not by a
   * child lookup.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  private DialogNodeLocationBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull Button actionButton, @NonNull Button actionButtonInbox,
      @NonNull RelativeLayout bottomLayout, @NonNull LinearLayout currentTitleText,
      @NonNull TextView emptyView, @NonNull TextView errorView,
      @NonNull MaterialButton errorViewRefresh, @NonNull HorizontalScrollView headerView,
      @NonNull CircularProgressIndicator loadingIndicator, @NonNull RecyclerView recyclerView,
      @NonNull CoordinatorLayout rootView, @NonNull Toolbar toolbar) {
    this.rootView_ = rootView_;
    this.actionButton = actionButton;
    this.actionButtonInbox = actionButtonInbox;
    this.bottomLayout = bottomLayout;
    this.currentTitleText = currentTitleText;
    this.emptyView = emptyView;
    this.errorView = errorView;
    this.errorViewRefresh = errorViewRefresh;
    this.headerView = headerView;
    this.loadingIndicator = loadingIndicator;
    this.recyclerView = recyclerView;
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogNodeLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached; the
    // caller adds getRoot wherever it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNodeLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, because attachToRoot is always false;
    // attaching, when asked for, is done by the addView below.
    View root = inflater.inflate(R.layout.dialog_node_location, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNodeLocationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup sets id before its null check, so a break leaves id on the view that failed. For
    // example, if actionButton is found but actionButtonInbox is not, the message names
    // actionButtonInbox and no later lookup runs.
    missingId: {
      id = R.id.actionButton;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.actionButtonInbox;
      Button actionButtonInbox = rootView.findViewById(id);
      if (actionButtonInbox == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      RelativeLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.currentTitleText;
      LinearLayout currentTitleText = rootView.findViewById(id);
      if (currentTitleText == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = rootView.findViewById(id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.errorViewRefresh;
      MaterialButton errorViewRefresh = rootView.findViewById(id);
      if (errorViewRefresh == null) {
        break missingId;
      }

      id = R.id.headerView;
      HorizontalScrollView headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      CircularProgressIndicator loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is taken with a cast, not a lookup; a root that is not a CoordinatorLayout throws
      // ClassCastException here, before toolbar is searched.
      CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root goes in twice: the first argument fills the private rootView_ that getRoot
      // returns, and the rootView_ local fills the public rootView field.
      return new DialogNodeLocationBinding((CoordinatorLayout) rootView, actionButton,
          actionButtonInbox, bottomLayout, currentTitleText, emptyView, errorView, errorViewRefresh,
          headerView, loadingIndicator, recyclerView, rootView_, toolbar);
    }
    // Reached only through a break; the numeric id is turned into its resource name so the message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
