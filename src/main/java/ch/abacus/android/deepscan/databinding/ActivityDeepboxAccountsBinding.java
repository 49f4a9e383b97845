/*
 * Turns the accounts screen layout into one object holding typed references to its views. The
 * inflate overloads build the view tree from the layout resource, and bind then looks up each
 * required child by id and passes them to the private constructor. The object holds five looked-up
 * children plus the root, which it stores twice. Each field is set once in the constructor, so an
 * instance always matches the single tree it was bound from.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityDeepboxAccountsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same cast root here and to the public rootView field, so
   * both refer to one object.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final FloatingActionButton addFab;

  @NonNull
  public final RecyclerView deepboxAccountsList;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  /**
   * Holds the root itself rather than a child found by id, because bind casts the root instead of
   * searching for it.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtEmptyView;

  private ActivityDeepboxAccountsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addFab, @NonNull RecyclerView deepboxAccountsList,
      @NonNull SwipeRefreshLayout pullToRefresh, @NonNull CoordinatorLayout rootView2,
      @NonNull Toolbar toolbar, @NonNull TextView txtEmptyView) {
    this.rootView_ = rootView;
    this.addFab = addFab;
    this.deepboxAccountsList = deepboxAccountsList;
    this.pullToRefresh = pullToRefresh;
    this.rootView = rootView2;
    this.toolbar = toolbar;
    this.txtEmptyView = txtEmptyView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityDeepboxAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout params from a container and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeepboxAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root, since LayoutInflater returns
    // the parent when it attaches; parent still supplies layout params, and attaching happens by
    // hand below.
    View root = inflater.inflate(R.layout.activity_deepbox_accounts, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeepboxAccountsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.addFab;
      FloatingActionButton addFab = rootView.findViewById(id);
      if (addFab == null) {
        break missingId;
      }

      id = R.id.deepboxAccountsList;
      RecyclerView deepboxAccountsList = rootView.findViewById(id);
      if (deepboxAccountsList == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = rootView.findViewById(id);
      if (pullToRefresh == null) {
        break missingId;
      }

      // If the root is not a CoordinatorLayout this throws ClassCastException, before the toolbar
      // is checked.
      CoordinatorLayout rootView2 = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtEmptyView;
      TextView txtEmptyView = rootView.findViewById(id);
      if (txtEmptyView == null) {
        break missingId;
      }

      return new ActivityDeepboxAccountsBinding((CoordinatorLayout) rootView, addFab,
          deepboxAccountsList, pullToRefresh, rootView2, toolbar, txtEmptyView);
    }
    // id holds the last id tried, so the message names the first absent view in check order, in
    // getResourceName's package:type/entry form. For example, with addFab present and the list
    // missing, it names deepboxAccountsList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
