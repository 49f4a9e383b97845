/*
 * Binds the view_list_item resource, whose root is a LayerSliderLayout holding a card with a
 * thumbnail, name, sub-text, error text, a circular progress indicator with percentage, several
 * IconButtons and containers. Both inflate overloads inflate the layout and pass the root to bind.
 * bind finds each child by id in a fixed order, treating the root itself as the slider. It builds
 * the object only once every lookup succeeds. The first failed lookup ends the search and throws a
 * NullPointerException with that view's resource name. Because the constructor is private, every
 * instance has all seventeen fields non-null.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class ViewListItemBinding implements ViewBinding {
  /**
   * Holds the same object as slider, since bind passes the root for both.
   */
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final FrameLayout actionsContainer;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonInfo;

  @NonNull
  public final IconButton buttonRestore;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final FrameLayout iconsContainer;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView percentage;

  @NonNull
  public final ImageView popupImageView;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final LinearLayout row;

  /**
   * Not looked up by id; bind sets it to the root view, so slider and getRoot() return one object.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView textViewError;

  @NonNull
  public final TextView textViewSubView;

  @NonNull
  public final ImageView thumbnailImageView;

  @NonNull
  public final FrameLayout uploadContainer;

  /**
   * Private, so only bind can build an instance, after all its checks have passed.
   */
  private ViewListItemBinding(@NonNull LayerSliderLayout rootView,
      @NonNull FrameLayout actionsContainer, @NonNull IconButton buttonDelete,
      @NonNull IconButton buttonInfo, @NonNull IconButton buttonRestore,
      @NonNull ImageView cancelButton, @NonNull MaterialCardView cardView,
      @NonNull FrameLayout iconsContainer, @NonNull TextView nameTextView,
      @NonNull TextView percentage, @NonNull ImageView popupImageView,
      @NonNull CircularProgressIndicator progressBar, @NonNull LinearLayout row,
      @NonNull LayerSliderLayout slider, @NonNull TextView textViewError,
      @NonNull TextView textViewSubView, @NonNull ImageView thumbnailImageView,
      @NonNull FrameLayout uploadContainer) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.buttonDelete = buttonDelete;
    this.buttonInfo = buttonInfo;
    this.buttonRestore = buttonRestore;
    this.cancelButton = cancelButton;
    this.cardView = cardView;
    this.iconsContainer = iconsContainer;
    this.nameTextView = nameTextView;
    this.percentage = percentage;
    this.popupImageView = popupImageView;
    this.progressBar = progressBar;
    this.row = row;
    this.slider = slider;
    this.textViewError = textViewError;
    this.textViewSubView = textViewSubView;
    this.thumbnailImageView = thumbnailImageView;
    this.uploadContainer = uploadContainer;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the item root gets no container layout params until placed by the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params. Attaching is left to the
    // addView below, which fails on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups go in the order the fields are declared. If both actionsContainer and row were
      // absent, the message would name actionsContainer.
      id = R.id.actionsContainer;
      FrameLayout actionsContainer = rootView.findViewById(id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonInfo;
      IconButton buttonInfo = rootView.findViewById(id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.buttonRestore;
      IconButton buttonRestore = rootView.findViewById(id);
      if (buttonRestore == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      ImageView cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cardView;
      MaterialCardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.iconsContainer;
      FrameLayout iconsContainer = rootView.findViewById(id);
      if (iconsContainer == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = rootView.findViewById(id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.percentage;
      TextView percentage = rootView.findViewById(id);
      if (percentage == null) {
        break missingId;
      }

      id = R.id.popupImageView;
      ImageView popupImageView = rootView.findViewById(id);
      if (popupImageView == null) {
        break missingId;
      }

      // A CircularProgressIndicator here, unlike the LinearProgressIndicator in the linear
      // progress binding, even though both fields are named progressBar.
      id = R.id.progressBar;
      CircularProgressIndicator progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      // The root itself serves as the slider, with no findViewById and no null check. A root that
      // is not a LayerSliderLayout throws ClassCastException here, before any later lookup runs.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      // Lookups resume after the slider cast; id still holds R.id.row until this line reassigns
      // it.
      id = R.id.textViewError;
      TextView textViewError = rootView.findViewById(id);
      if (textViewError == null) {
        break missingId;
      }

      id = R.id.textViewSubView;
      TextView textViewSubView = rootView.findViewById(id);
      if (textViewSubView == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      id = R.id.uploadContainer;
      FrameLayout uploadContainer = rootView.findViewById(id);
      if (uploadContainer == null) {
        break missingId;
      }

      // rootView goes in twice, cast again for the root field and already cast as slider, so both
      // fields refer to the same view.
      return new ViewListItemBinding((LayerSliderLayout) rootView, actionsContainer, buttonDelete,
          buttonInfo, buttonRestore, cancelButton, cardView, iconsContainer, nameTextView,
          percentage, popupImageView, progressBar, row, slider, textViewError, textViewSubView,
          thumbnailImageView, uploadContainer);
    }
    // id is the last one assigned before the break, which is the lookup that returned null. Its
    // resource name becomes the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
