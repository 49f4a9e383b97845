/*
 * Gives callers direct field access to the views of the dialog_deep_box_info layout instead of
 * repeated id lookups. A caller either inflates the layout through one of the two inflate methods,
 * both of which end in bind, or passes an already inflated root to bind directly. bind looks up
 * each view by id in a fixed order and throws at the first one it cannot find. If all are found,
 * it hands them to the private constructor, which stores them in final fields. The root
 * CoordinatorLayout is held twice: once behind getRoot and once as the public rootView field.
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class DialogDeepBoxInfoBinding implements ViewBinding {
  /**
   * Returned by getRoot. When built by bind it is the same object as the public rootView field,
   * because bind passes the cast root both as the first constructor argument and as rootView1.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  /**
   * Every public view field below is final and non-null once the binding exists, because bind
   * throws before reaching the constructor if any lookup fails. Callers therefore need no null
   * checks on these fields.
   */
  @NonNull
  public final ImageView addImageViewShare;

  /**
   * This and the other ImageView fields are only held here. This class sets no image, visibility
   * or listener on any of them, so their content comes entirely from the layout and from whoever
   * uses the binding.
   */
  @NonNull
  public final ImageView canAddChildrenImageView;

  @NonNull
  public final ImageView canBeDeletedImageView;

  @NonNull
  public final ImageView canBeDownloadedImageView;

  @NonNull
  public final ImageView canBeMovedShareOutImageView;

  @NonNull
  public final ImageView canBeMovedToInboxImageView;

  @NonNull
  public final ImageView canBeMovedWithinShareImageView;

  @NonNull
  public final ImageView canBePurgedImageView;

  @NonNull
  public final ImageView canBeRenamedImageView;

  @NonNull
  public final ImageView canBeSharedImageView;

  @NonNull
  public final ImageView canBeUndeletedImageView;

  @NonNull
  public final ImageView canListChildrenImageView;

  @NonNull
  public final ImageView canReadInfoImageView;

  @NonNull
  public final MaterialButton commentsAdd;

  @NonNull
  public final CardView commentsCardView;

  @NonNull
  public final LinearLayout commentsContainer;

  @NonNull
  public final LinearLayout commentsHolder;

  @NonNull
  public final RelativeLayout commentsView;

  @NonNull
  public final TextView createdTextView;

  @NonNull
  public final TextView docTypeTextView;

  @NonNull
  public final CardView documentTypeContainer;

  /**
   * errorView and errorViewRetry are plain references like the rest. Nothing here wires the retry
   * button, so it reacts to taps only after a caller sets a click listener on it.
   */
  @NonNull
  public final TextView errorView;

  @NonNull
  public final MaterialButton errorViewRetry;

  @NonNull
  public final ImageView expandCommentsImageView;

  @NonNull
  public final ImageView expandInfoImageView;

  @NonNull
  public final ImageView expandPolicyImageView;

  @NonNull
  public final ImageView expandSharesImageView;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final RelativeLayout infoView;

  @NonNull
  public final TextView kindTextView;

  @NonNull
  public final TextView lastAccessedTextView;

  /**
   * The field is camelCase, but bind looks it up through R.id.layout_header_container. Renaming
   * that id in the layout without changing the lookup stops bind from compiling, because the R.id
   * constant would no longer exist.
   */
  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final LinearProgressIndicator loadingIndicator;

  @NonNull
  public final TextView modifiedTextView;

  @NonNull
  public final TextView noSharesTextView;

  @NonNull
  public final TextView openTextView;

  @NonNull
  public final TextView ownerTextView;

  @NonNull
  public final LinearLayout policyContainer;

  @NonNull
  public final RelativeLayout policyView;

  /**
   * Not found by id. bind fills it by casting the root view itself, so it refers to the same
   * CoordinatorLayout as rootView_.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton shareFab;

  @NonNull
  public final LinearLayout shareView;

  @NonNull
  public final LinearLayout sharedUsersContainer;

  @NonNull
  public final LinearLayout sharesContainer;

  @NonNull
  public final LinearLayout sizeContainer;

  @NonNull
  public final TextView sizeTextView;

  @NonNull
  public final TextView tagTitle;

  @NonNull
  public final ChipGroup tagsChipGroup;

  @NonNull
  public final CardView tagsContainer;

  @NonNull
  public final ImageView thumbnailImageView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Looked up through R.id.txt_title, so on failure the error message names txt_title, not
   * txtTitle.
   */
  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView typeTitle;

  /**
   * Private, so instances come only from bind. Parameters follow the field order. Many share a
   * type, so swapping two ImageView or TextView arguments at the call site would still compile but
   * bind the wrong views. rootView goes to the private rootView_ and rootView1 to the public
   * rootView.
   */
  private DialogDeepBoxInfoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView addImageViewShare, @NonNull ImageView canAddChildrenImageView,
      @NonNull ImageView canBeDeletedImageView, @NonNull ImageView canBeDownloadedImageView,
      @NonNull ImageView canBeMovedShareOutImageView, @NonNull ImageView canBeMovedToInboxImageView,
      @NonNull ImageView canBeMovedWithinShareImageView, @NonNull ImageView canBePurgedImageView,
      @NonNull ImageView canBeRenamedImageView, @NonNull ImageView canBeSharedImageView,
      @NonNull ImageView canBeUndeletedImageView, @NonNull ImageView canListChildrenImageView,
      @NonNull ImageView canReadInfoImageView, @NonNull MaterialButton commentsAdd,
      @NonNull CardView commentsCardView, @NonNull LinearLayout commentsContainer,
      @NonNull LinearLayout commentsHolder, @NonNull RelativeLayout commentsView,
      @NonNull TextView createdTextView, @NonNull TextView docTypeTextView,
      @NonNull CardView documentTypeContainer, @NonNull TextView errorView,
      @NonNull MaterialButton errorViewRetry, @NonNull ImageView expandCommentsImageView,
      @NonNull ImageView expandInfoImageView, @NonNull ImageView expandPolicyImageView,
      @NonNull ImageView expandSharesImageView, @NonNull LinearLayout infoContainer,
      @NonNull RelativeLayout infoView, @NonNull TextView kindTextView,
      @NonNull TextView lastAccessedTextView, @NonNull RelativeLayout layoutHeaderContainer,
      @NonNull LinearProgressIndicator loadingIndicator, @NonNull TextView modifiedTextView,
      @NonNull TextView noSharesTextView, @NonNull TextView openTextView,
      @NonNull TextView ownerTextView, @NonNull LinearLayout policyContainer,
      @NonNull RelativeLayout policyView, @NonNull CoordinatorLayout rootView1,
      @NonNull FloatingActionButton shareFab, @NonNull LinearLayout shareView,
      @NonNull LinearLayout sharedUsersContainer, @NonNull LinearLayout sharesContainer,
      @NonNull LinearLayout sizeContainer, @NonNull TextView sizeTextView,
      @NonNull TextView tagTitle, @NonNull ChipGroup tagsChipGroup, @NonNull CardView tagsContainer,
      @NonNull ImageView thumbnailImageView, @NonNull Toolbar toolbar, @NonNull TextView txtTitle,
      @NonNull TextView typeTitle) {
    // bind supplies the same object for rootView and rootView1, which keeps getRoot and the
    // rootView field interchangeable.
    this.rootView_ = rootView;
    this.addImageViewShare = addImageViewShare;
    this.canAddChildrenImageView = canAddChildrenImageView;
    this.canBeDeletedImageView = canBeDeletedImageView;
    this.canBeDownloadedImageView = canBeDownloadedImageView;
    this.canBeMovedShareOutImageView = canBeMovedShareOutImageView;
    this.canBeMovedToInboxImageView = canBeMovedToInboxImageView;
    this.canBeMovedWithinShareImageView = canBeMovedWithinShareImageView;
    this.canBePurgedImageView = canBePurgedImageView;
    this.canBeRenamedImageView = canBeRenamedImageView;
    this.canBeSharedImageView = canBeSharedImageView;
    this.canBeUndeletedImageView = canBeUndeletedImageView;
    this.canListChildrenImageView = canListChildrenImageView;
    this.canReadInfoImageView = canReadInfoImageView;
    this.commentsAdd = commentsAdd;
    this.commentsCardView = commentsCardView;
    this.commentsContainer = commentsContainer;
    this.commentsHolder = commentsHolder;
    this.commentsView = commentsView;
    this.createdTextView = createdTextView;
    this.docTypeTextView = docTypeTextView;
    this.documentTypeContainer = documentTypeContainer;
    this.errorView = errorView;
    this.errorViewRetry = errorViewRetry;
    this.expandCommentsImageView = expandCommentsImageView;
    this.expandInfoImageView = expandInfoImageView;
    this.expandPolicyImageView = expandPolicyImageView;
    this.expandSharesImageView = expandSharesImageView;
    this.infoContainer = infoContainer;
    this.infoView = infoView;
    this.kindTextView = kindTextView;
    this.lastAccessedTextView = lastAccessedTextView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.loadingIndicator = loadingIndicator;
    this.modifiedTextView = modifiedTextView;
    this.noSharesTextView = noSharesTextView;
    this.openTextView = openTextView;
    this.ownerTextView = ownerTextView;
    this.policyContainer = policyContainer;
    this.policyView = policyView;
    this.rootView = rootView1;
    this.shareFab = shareFab;
    this.shareView = shareView;
    this.sharedUsersContainer = sharedUsersContainer;
    this.sharesContainer = sharesContainer;
    this.sizeContainer = sizeContainer;
    this.sizeTextView = sizeTextView;
    this.tagTitle = tagTitle;
    this.tagsChipGroup = tagsChipGroup;
    this.tagsContainer = tagsContainer;
    this.thumbnailImageView = thumbnailImageView;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
    this.typeTitle = typeTitle;
  }

  /**
   * Satisfies ViewBinding with the narrower return type CoordinatorLayout, so callers can use
   * coordinator-specific methods on the root without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  /**
   * Shorthand with no parent and no attaching. With a null parent, LayoutInflater has nothing to
   * build layout params from, so the root element's layout_ attributes are not turned into
   * LayoutParams here.
   */
  @NonNull
  public static DialogDeepBoxInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeepBoxInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, even when attachToParent is true. The parent is used only
    // to build the root's layout params. Attaching is done by hand below because inflating with
    // attach set to true would return the parent rather than the layout root.
    View root = inflater.inflate(R.layout.dialog_deep_box_info, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it. When
    // it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach. If a view is missing, the exception comes after the root has
    // already been added to the parent.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a CoordinatorLayout containing views with all the ids
   * below, whether it came from inflate or elsewhere. findViewById searches the root and all its
   * descendants, so the views may sit at any depth. Each lookup walks the tree, so call this once
   * per root and keep the result rather than repeating the lookups.
   */
  @NonNull
  public static DialogDeepBoxInfoBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed order, and only the first missing view is reported. For example,
      // if both commentsAdd and toolbar are absent, the block is left at commentsAdd, and the
      // message names that id even though toolbar is missing too.
      id = R.id.addImageViewShare;
      ImageView addImageViewShare = rootView.findViewById(id);
      if (addImageViewShare == null) {
        break missingId;
      }

      id = R.id.canAddChildrenImageView;
      // findViewById is generic and the assignment casts whatever view carries the id. If a view
      // of another class uses this id, bind throws ClassCastException instead of the missing-view
      // error.
      ImageView canAddChildrenImageView = rootView.findViewById(id);
      if (canAddChildrenImageView == null) {
        break missingId;
      }

      id = R.id.canBeDeletedImageView;
      ImageView canBeDeletedImageView = rootView.findViewById(id);
      if (canBeDeletedImageView == null) {
        break missingId;
      }

      id = R.id.canBeDownloadedImageView;
      ImageView canBeDownloadedImageView = rootView.findViewById(id);
      if (canBeDownloadedImageView == null) {
        break missingId;
      }

      id = R.id.canBeMovedShareOutImageView;
      ImageView canBeMovedShareOutImageView = rootView.findViewById(id);
      if (canBeMovedShareOutImageView == null) {
        break missingId;
      }

      id = R.id.canBeMovedToInboxImageView;
      ImageView canBeMovedToInboxImageView = rootView.findViewById(id);
      if (canBeMovedToInboxImageView == null) {
        break missingId;
      }

      id = R.id.canBeMovedWithinShareImageView;
      ImageView canBeMovedWithinShareImageView = rootView.findViewById(id);
      if (canBeMovedWithinShareImageView == null) {
        break missingId;
      }

      id = R.id.canBePurgedImageView;
      ImageView canBePurgedImageView = rootView.findViewById(id);
      if (canBePurgedImageView == null) {
        break missingId;
      }

      id = R.id.canBeRenamedImageView;
      ImageView canBeRenamedImageView = rootView.findViewById(id);
      if (canBeRenamedImageView == null) {
        break missingId;
      }

      id = R.id.canBeSharedImageView;
      ImageView canBeSharedImageView = rootView.findViewById(id);
      if (canBeSharedImageView == null) {
        break missingId;
      }

      id = R.id.canBeUndeletedImageView;
      ImageView canBeUndeletedImageView = rootView.findViewById(id);
      if (canBeUndeletedImageView == null) {
        break missingId;
      }

      id = R.id.canListChildrenImageView;
      ImageView canListChildrenImageView = rootView.findViewById(id);
      if (canListChildrenImageView == null) {
        break missingId;
      }

      id = R.id.canReadInfoImageView;
      ImageView canReadInfoImageView = rootView.findViewById(id);
      if (canReadInfoImageView == null) {
        break missingId;
      }

      id = R.id.commentsAdd;
      MaterialButton commentsAdd = rootView.findViewById(id);
      if (commentsAdd == null) {
        break missingId;
      }

      id = R.id.commentsCardView;
      CardView commentsCardView = rootView.findViewById(id);
      if (commentsCardView == null) {
        break missingId;
      }

      id = R.id.commentsContainer;
      LinearLayout commentsContainer = rootView.findViewById(id);
      if (commentsContainer == null) {
        break missingId;
      }

      id = R.id.commentsHolder;
      LinearLayout commentsHolder = rootView.findViewById(id);
      if (commentsHolder == null) {
        break missingId;
      }

      id = R.id.commentsView;
      RelativeLayout commentsView = rootView.findViewById(id);
      if (commentsView == null) {
        break missingId;
      }

      id = R.id.createdTextView;
      TextView createdTextView = rootView.findViewById(id);
      if (createdTextView == null) {
        break missingId;
      }

      id = R.id.docTypeTextView;
      TextView docTypeTextView = rootView.findViewById(id);
      if (docTypeTextView == null) {
        break missingId;
      }

      id = R.id.documentTypeContainer;
      CardView documentTypeContainer = rootView.findViewById(id);
      if (documentTypeContainer == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = rootView.findViewById(id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.errorViewRetry;
      MaterialButton errorViewRetry = rootView.findViewById(id);
      if (errorViewRetry == null) {
        break missingId;
      }

      id = R.id.expandCommentsImageView;
      ImageView expandCommentsImageView = rootView.findViewById(id);
      if (expandCommentsImageView == null) {
        break missingId;
      }

      id = R.id.expandInfoImageView;
      ImageView expandInfoImageView = rootView.findViewById(id);
      if (expandInfoImageView == null) {
        break missingId;
      }

      id = R.id.expandPolicyImageView;
      ImageView expandPolicyImageView = rootView.findViewById(id);
      if (expandPolicyImageView == null) {
        break missingId;
      }

      id = R.id.expandSharesImageView;
      ImageView expandSharesImageView = rootView.findViewById(id);
      if (expandSharesImageView == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      LinearLayout infoContainer = rootView.findViewById(id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.infoView;
      RelativeLayout infoView = rootView.findViewById(id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.kindTextView;
      TextView kindTextView = rootView.findViewById(id);
      if (kindTextView == null) {
        break missingId;
      }

      id = R.id.lastAccessedTextView;
      TextView lastAccessedTextView = rootView.findViewById(id);
      if (lastAccessedTextView == null) {
        break missingId;
      }

      // The id is snake case while the local and the field use camelCase. If this view is absent,
      // the reported name ends in layout_header_container.
      id = R.id.layout_header_container;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      LinearProgressIndicator loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.modifiedTextView;
      TextView modifiedTextView = rootView.findViewById(id);
      if (modifiedTextView == null) {
        break missingId;
      }

      id = R.id.noSharesTextView;
      TextView noSharesTextView = rootView.findViewById(id);
      if (noSharesTextView == null) {
        break missingId;
      }

      id = R.id.openTextView;
      TextView openTextView = rootView.findViewById(id);
      if (openTextView == null) {
        break missingId;
      }

      id = R.id.ownerTextView;
      TextView ownerTextView = rootView.findViewById(id);
      if (ownerTextView == null) {
        break missingId;
      }

      id = R.id.policyContainer;
      LinearLayout policyContainer = rootView.findViewById(id);
      if (policyContainer == null) {
        break missingId;
      }

      id = R.id.policyView;
      RelativeLayout policyView = rootView.findViewById(id);
      if (policyView == null) {
        break missingId;
      }

      // The root is cast here rather than found by id. This cast runs only after every lookup
      // above it has succeeded. A root that is not a CoordinatorLayout therefore raises
      // ClassCastException only when those views are present; if any earlier view is missing, the
      // NullPointerException below is thrown instead.
      CoordinatorLayout rootView1 = (CoordinatorLayout) rootView;

      id = R.id.shareFab;
      FloatingActionButton shareFab = rootView.findViewById(id);
      if (shareFab == null) {
        break missingId;
      }

      id = R.id.shareView;
      LinearLayout shareView = rootView.findViewById(id);
      if (shareView == null) {
        break missingId;
      }

      id = R.id.sharedUsersContainer;
      LinearLayout sharedUsersContainer = rootView.findViewById(id);
      if (sharedUsersContainer == null) {
        break missingId;
      }

      id = R.id.sharesContainer;
      LinearLayout sharesContainer = rootView.findViewById(id);
      if (sharesContainer == null) {
        break missingId;
      }

      id = R.id.sizeContainer;
      LinearLayout sizeContainer = rootView.findViewById(id);
      if (sizeContainer == null) {
        break missingId;
      }

      id = R.id.sizeTextView;
      TextView sizeTextView = rootView.findViewById(id);
      if (sizeTextView == null) {
        break missingId;
      }

      id = R.id.tagTitle;
      TextView tagTitle = rootView.findViewById(id);
      if (tagTitle == null) {
        break missingId;
      }

      id = R.id.tagsChipGroup;
      ChipGroup tagsChipGroup = rootView.findViewById(id);
      if (tagsChipGroup == null) {
        break missingId;
      }

      id = R.id.tagsContainer;
      CardView tagsContainer = rootView.findViewById(id);
      if (tagsContainer == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Another snake-case id. A failure here names txt_title, matching the layout rather than the
      // field.
      id = R.id.txt_title;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // Last lookup. Adding a view to this binding needs a lookup here, a constructor parameter
      // and a field, all kept in matching positions so the constructor call lines up.
      id = R.id.typeTitle;
      TextView typeTitle = rootView.findViewById(id);
      if (typeTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again and passed alongside
      // rootView1, which is the same object, so getRoot and the rootView field return the same
      // view.
      return new DialogDeepBoxInfoBinding((CoordinatorLayout) rootView, addImageViewShare,
          canAddChildrenImageView, canBeDeletedImageView, canBeDownloadedImageView,
          canBeMovedShareOutImageView, canBeMovedToInboxImageView, canBeMovedWithinShareImageView,
          canBePurgedImageView, canBeRenamedImageView, canBeSharedImageView,
          canBeUndeletedImageView, canListChildrenImageView, canReadInfoImageView, commentsAdd,
          commentsCardView, commentsContainer, commentsHolder, commentsView, createdTextView,
          docTypeTextView, documentTypeContainer, errorView, errorViewRetry, expandCommentsImageView,
          expandInfoImageView, expandPolicyImageView, expandSharesImageView, infoContainer,
          infoView, kindTextView, lastAccessedTextView, layoutHeaderContainer, loadingIndicator,
          modifiedTextView, noSharesTextView, openTextView, ownerTextView, policyContainer,
          policyView, rootView1, shareFab, shareView, sharedUsersContainer, sharesContainer,
          sizeContainer, sizeTextView, tagTitle, tagsChipGroup, tagsContainer, thumbnailImageView,
          toolbar, txtTitle, typeTitle);
    }
    // Reached only through a break, so id holds the first missing view's id. getResourceName
    // expands it to the full package:type/entry form; for example, a missing toolbar gives a
    // message ending in :id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with a message instead of returning null keeps the @NonNull return contract: no
    // caller ever receives a binding with absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
