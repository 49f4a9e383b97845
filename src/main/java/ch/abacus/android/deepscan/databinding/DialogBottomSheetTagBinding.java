/*
 * Binds the dialog_bottom_sheet_tag layout, whose root is a CoordinatorLayout, to final fields for
 * its image views, title and count text, save button, search view, two chip groups, toolbar and
 * containers. The two inflate methods produce a tree and forward it to bind, the single place
 * where lookups happen. bind checks eleven ids in a set order and returns a binding only when
 * every view exists; otherwise it throws, naming the first absent id. The public rootView field
 * and getRoot both give the same root view.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.chip.ChipGroup;

public final class DialogBottomSheetTagBinding implements ViewBinding {
  /**
   * Backs getRoot and holds the view bind received, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final ImageView addLocalTagsImageView;

  @NonNull
  public final ImageView expandImageView;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final TextView numberOfSelectedTags;

  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final RelativeLayout systemView;

  /**
   * The two chip groups must each exist under their own id; bind throws if either tagGroupPersonal
   * or tagGroupSystem is absent.
   */
  @NonNull
  public final ChipGroup tagGroupPersonal;

  @NonNull
  public final ChipGroup tagGroupSystem;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtTitle;

  /**
   * Does no checks of its own and relies on bind having rejected any null view.
   */
  private DialogBottomSheetTagBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull ImageView addLocalTagsImageView, @NonNull ImageView expandImageView,
      @NonNull RelativeLayout layoutHeaderContainer, @NonNull TextView numberOfSelectedTags,
      @NonNull CoordinatorLayout rootView, @NonNull TextView saveButton,
      @NonNull SearchView searchView, @NonNull RelativeLayout systemView,
      @NonNull ChipGroup tagGroupPersonal, @NonNull ChipGroup tagGroupSystem,
      @NonNull Toolbar toolbar, @NonNull TextView txtTitle) {
    this.rootView_ = rootView_;
    this.addLocalTagsImageView = addLocalTagsImageView;
    this.expandImageView = expandImageView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.numberOfSelectedTags = numberOfSelectedTags;
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.searchView = searchView;
    this.systemView = systemView;
    this.tagGroupPersonal = tagGroupPersonal;
    this.tagGroupSystem = tagGroupSystem;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  /**
   * Single-argument form: with no parent, nothing is attached and the root's layout_ attributes
   * yield no LayoutParams.
   */
  @NonNull
  public static DialogBottomSheetTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value even when a parent is supplied.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetTagBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup; only its last value matters, and only when a lookup fails.
    int id;
    missingId: {
      id = R.id.addLocalTagsImageView;
      ImageView addLocalTagsImageView = rootView.findViewById(id);
      if (addLocalTagsImageView == null) {
        break missingId;
      }

      id = R.id.expandImageView;
      ImageView expandImageView = rootView.findViewById(id);
      if (expandImageView == null) {
        break missingId;
      }

      id = R.id.layoutHeaderContainer;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.numberOfSelectedTags;
      TextView numberOfSelectedTags = rootView.findViewById(id);
      if (numberOfSelectedTags == null) {
        break missingId;
      }

      // The root is the given view itself, not a lookup. The cast comes before the saveButton
      // lookup, so a wrong root type surfaces as ClassCastException even if later views are also
      // absent.
      CoordinatorLayout rootView1 = (CoordinatorLayout) rootView;

      id = R.id.saveButton;
      TextView saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.searchView;
      // The field type is the AndroidX appcompat SearchView, so a view of another class under this
      // id fails the assignment with ClassCastException, not with the missing-view error.
      SearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.systemView;
      RelativeLayout systemView = rootView.findViewById(id);
      if (systemView == null) {
        break missingId;
      }

      id = R.id.tagGroupPersonal;
      ChipGroup tagGroupPersonal = rootView.findViewById(id);
      if (tagGroupPersonal == null) {
        break missingId;
      }

      id = R.id.tagGroupSystem;
      ChipGroup tagGroupSystem = rootView.findViewById(id);
      if (tagGroupSystem == null) {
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

      // Both the first and the sixth constructor arguments are the given root, so getRoot and the
      // rootView field agree.
      return new DialogBottomSheetTagBinding((CoordinatorLayout) rootView, addLocalTagsImageView,
          expandImageView, layoutHeaderContainer, numberOfSelectedTags, rootView1, saveButton,
          searchView, systemView, tagGroupPersonal, tagGroupSystem, toolbar, txtTitle);
    }
    // Example: when tagGroupSystem is absent but every earlier view exists, id is
    // R.id.tagGroupSystem and the thrown message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
