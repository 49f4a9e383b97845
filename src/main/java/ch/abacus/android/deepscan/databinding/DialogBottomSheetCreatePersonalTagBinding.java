/*
 * Holds typed references to the views of the dialog_bottom_sheet_create_personal_tag layout so
 * callers need no lookups of their own. A caller either calls inflate, which inflates the layout
 * and hands the new tree to bind, or calls bind directly on a tree that already exists. bind looks
 * up sixteen child views by id in a fixed order and takes the root itself as a seventeenth. It
 * builds the object only if every lookup succeeds; otherwise it throws, naming the first id that
 * was absent. Every field is final and set once in the private constructor, so the references
 * never change after binding.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.chip.ChipGroup;

public final class DialogBottomSheetCreatePersonalTagBinding implements ViewBinding {
  /**
   * The root of the bound tree, returned by getRoot; bind fills it with the very view it was
   * given, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final ImageView indicatorColor1;

  @NonNull
  public final ImageView indicatorColor2;

  @NonNull
  public final ImageView indicatorColor3;

  @NonNull
  public final ImageView indicatorColor4;

  @NonNull
  public final ImageView indicatorColor5;

  @NonNull
  public final ImageView indicatorColor6;

  @NonNull
  public final ImageView indicatorColor7;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  /**
   * Same object as rootView_, since bind passes the cast root for both constructor arguments; it
   * exposes the root as a public field next to getRoot.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final ImageView selectedTint;

  @NonNull
  public final ChipGroup tagGroupPersonal;

  @NonNull
  public final EditText tagName;

  @NonNull
  public final CardView thumbnailCardView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtTitle;

  private DialogBottomSheetCreatePersonalTagBinding(@NonNull RelativeLayout rootView_,
      @NonNull ImageView indicatorColor1, @NonNull ImageView indicatorColor2,
      @NonNull ImageView indicatorColor3, @NonNull ImageView indicatorColor4,
      @NonNull ImageView indicatorColor5, @NonNull ImageView indicatorColor6,
      @NonNull ImageView indicatorColor7, @NonNull RelativeLayout layoutHeaderContainer,
      @NonNull RelativeLayout rootView, @NonNull TextView saveButton,
      @NonNull NestedScrollView scrollView, @NonNull ImageView selectedTint,
      @NonNull ChipGroup tagGroupPersonal, @NonNull EditText tagName,
      @NonNull CardView thumbnailCardView, @NonNull Toolbar toolbar, @NonNull TextView txtTitle) {
    this.rootView_ = rootView_;
    this.indicatorColor1 = indicatorColor1;
    this.indicatorColor2 = indicatorColor2;
    this.indicatorColor3 = indicatorColor3;
    this.indicatorColor4 = indicatorColor4;
    this.indicatorColor5 = indicatorColor5;
    this.indicatorColor6 = indicatorColor6;
    this.indicatorColor7 = indicatorColor7;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.scrollView = scrollView;
    this.selectedTint = selectedTint;
    this.tagGroupPersonal = tagGroupPersonal;
    this.tagName = tagName;
    this.thumbnailCardView = thumbnailCardView;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout, so callers need no cast to reach the
   * root.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  /**
   * Inflates with no parent, so layout_ attributes on the layout's root element are not turned
   * into LayoutParams, and nothing is attached.
   */
  @NonNull
  public static DialogBottomSheetCreatePersonalTagBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetCreatePersonalTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater returns the layout's own root rather than parent. The
    // parent is still given so the root's layout attributes become LayoutParams that suit that
    // parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_create_personal_tag, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the inflated root in both cases, attached or not.
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetCreatePersonalTagBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break out of the block it still holds the id of the
    // view that was not found.
    int id;
    // Labeled block serving as the single failure exit: any null lookup breaks to the throw below.
    // The normal path never falls out of the block because it ends in a return.
    missingId: {
      id = R.id.indicatorColor1;
      // findViewById searches rootView and all its descendants; null means the bound tree has no
      // view with this id.
      ImageView indicatorColor1 = rootView.findViewById(id);
      if (indicatorColor1 == null) {
        break missingId;
      }

      id = R.id.indicatorColor2;
      ImageView indicatorColor2 = rootView.findViewById(id);
      if (indicatorColor2 == null) {
        break missingId;
      }

      id = R.id.indicatorColor3;
      ImageView indicatorColor3 = rootView.findViewById(id);
      if (indicatorColor3 == null) {
        break missingId;
      }

      id = R.id.indicatorColor4;
      ImageView indicatorColor4 = rootView.findViewById(id);
      if (indicatorColor4 == null) {
        break missingId;
      }

      id = R.id.indicatorColor5;
      ImageView indicatorColor5 = rootView.findViewById(id);
      if (indicatorColor5 == null) {
        break missingId;
      }

      id = R.id.indicatorColor6;
      ImageView indicatorColor6 = rootView.findViewById(id);
      if (indicatorColor6 == null) {
        break missingId;
      }

      id = R.id.indicatorColor7;
      ImageView indicatorColor7 = rootView.findViewById(id);
      if (indicatorColor7 == null) {
        break missingId;
      }

      id = R.id.layoutHeaderContainer;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      // The root needs no lookup and becomes the rootView field. The cast throws
      // ClassCastException if the view given to bind is not a RelativeLayout, and it runs before
      // the remaining lookups.
      RelativeLayout rootView1 = (RelativeLayout) rootView;

      id = R.id.saveButton;
      TextView saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.selectedTint;
      ImageView selectedTint = rootView.findViewById(id);
      if (selectedTint == null) {
        break missingId;
      }

      id = R.id.tagGroupPersonal;
      ChipGroup tagGroupPersonal = rootView.findViewById(id);
      if (tagGroupPersonal == null) {
        break missingId;
      }

      id = R.id.tagName;
      EditText tagName = rootView.findViewById(id);
      if (tagName == null) {
        break missingId;
      }

      id = R.id.thumbnailCardView;
      CardView thumbnailCardView = rootView.findViewById(id);
      if (thumbnailCardView == null) {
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

      // All sixteen lookups succeeded at this point, so the binding is complete; the root is cast
      // again for rootView_.
      return new DialogBottomSheetCreatePersonalTagBinding((RelativeLayout) rootView,
          indicatorColor1, indicatorColor2, indicatorColor3, indicatorColor4, indicatorColor5,
          indicatorColor6, indicatorColor7, layoutHeaderContainer, rootView1, saveButton, scrollView,
          selectedTint, tagGroupPersonal, tagName, thumbnailCardView, toolbar, txtTitle);
    }
    // getResourceName turns the saved id into a package:type/entry string. For example, if
    // indicatorColor1 through indicatorColor3 are found but indicatorColor4 is not, id still holds
    // R.id.indicatorColor4 and the message ends in id/indicatorColor4.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException; a partial binding is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
