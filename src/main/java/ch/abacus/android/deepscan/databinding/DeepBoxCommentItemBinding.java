/*
 * Binds the comment list item layout, whose root is a slider layout holding a delete button and
 * the comment text. inflate builds the item from the layout resource and hands its root to bind,
 * which finds the two children by id. The root itself serves as the slider, so only the delete
 * button and the text can be reported missing.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class DeepBoxCommentItemBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final TextView commentText;

  /**
   * The same object as the private root; bind fills both from one cast.
   */
  @NonNull
  public final LayerSliderLayout slider;

  private DeepBoxCommentItemBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton buttonDelete, @NonNull TextView commentText,
      @NonNull LayerSliderLayout slider) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.commentText = commentText;
    this.slider = slider;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeepBoxCommentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeepBoxCommentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the item root comes back rather than parent; parent still sets the item's
    // layout params.
    View root = inflater.inflate(R.layout.deep_box_comment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeepBoxCommentItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.buttonDelete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.commentText;
      TextView commentText = rootView.findViewById(id);
      if (commentText == null) {
        break missingId;
      }

      // Taken from the root instead of a lookup, so a root of another type throws
      // ClassCastException here.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      return new DeepBoxCommentItemBinding((LayerSliderLayout) rootView, buttonDelete, commentText,
          slider);
    }
    // Only buttonDelete or commentText can reach this line, as those are the only ids searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
