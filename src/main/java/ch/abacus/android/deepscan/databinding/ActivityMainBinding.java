/*
 * Binds the main screen layout to typed references for eleven child views and its root. Either
 * inflate overload builds the tree from the layout resource and hands the root to bind. bind finds
 * every child by id, stops at the first one that is missing, and otherwise passes all of them to
 * the private constructor. Unlike some sibling bindings, the root is not exposed as a public field
 * and is reached only through getRoot. An instance only holds references; it sets no listeners,
 * text or visibility, so callers fill the views after binding.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Never looked up by id; bind takes it by casting the view it is given.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView boxImageView;

  @NonNull
  public final LinearLayout boxTitleContainer;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView headerInitials;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final RelativeLayout loggedInContentView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView subtitleUploaded;

  @NonNull
  public final ImageView switchMode;

  @NonNull
  public final LinearLayout userContainer;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull CardView boxImageView,
      @NonNull LinearLayout boxTitleContainer, @NonNull LinearLayout emptyLayout,
      @NonNull FloatingActionButton fab, @NonNull TextView headerInitials,
      @NonNull RelativeLayout headerView, @NonNull RelativeLayout loggedInContentView,
      @NonNull RecyclerView recyclerView, @NonNull TextView subtitleUploaded,
      @NonNull ImageView switchMode, @NonNull LinearLayout userContainer) {
    this.rootView = rootView;
    this.boxImageView = boxImageView;
    this.boxTitleContainer = boxTitleContainer;
    this.emptyLayout = emptyLayout;
    this.fab = fab;
    this.headerInitials = headerInitials;
    this.headerView = headerView;
    this.loggedInContentView = loggedInContentView;
    this.recyclerView = recyclerView;
    this.subtitleUploaded = subtitleUploaded;
    this.switchMode = switchMode;
    this.userContainer = userContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the result the inflated root rather than the parent, which LayoutInflater would
    // return when attaching; parent only lends layout params here.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Lookups run in alphabetical order of field name, which decides which id is reported when
      // several are missing. findViewById searches the root and its descendants and binds the
      // first match if ids repeat.
      id = R.id.boxImageView;
      CardView boxImageView = rootView.findViewById(id);
      if (boxImageView == null) {
        break missingId;
      }

      id = R.id.boxTitleContainer;
      LinearLayout boxTitleContainer = rootView.findViewById(id);
      if (boxTitleContainer == null) {
        break missingId;
      }

      id = R.id.emptyLayout;
      LinearLayout emptyLayout = rootView.findViewById(id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.headerInitials;
      TextView headerInitials = rootView.findViewById(id);
      if (headerInitials == null) {
        break missingId;
      }

      id = R.id.headerView;
      RelativeLayout headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.loggedInContentView;
      RelativeLayout loggedInContentView = rootView.findViewById(id);
      if (loggedInContentView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.subtitleUploaded;
      TextView subtitleUploaded = rootView.findViewById(id);
      if (subtitleUploaded == null) {
        break missingId;
      }

      id = R.id.switchMode;
      ImageView switchMode = rootView.findViewById(id);
      if (switchMode == null) {
        break missingId;
      }

      id = R.id.userContainer;
      LinearLayout userContainer = rootView.findViewById(id);
      if (userContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a CoordinatorLayout, even when every
      // child was found.
      return new ActivityMainBinding((CoordinatorLayout) rootView, boxImageView, boxTitleContainer,
          emptyLayout, fab, headerInitials, headerView, loggedInContentView, recyclerView,
          subtitleUploaded, switchMode, userContainer);
    }
    // Reached only through a break, so id is the view that failed. For example, if fab is absent,
    // the message ends with the fab entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
