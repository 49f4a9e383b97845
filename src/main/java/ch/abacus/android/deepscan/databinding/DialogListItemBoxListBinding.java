/*
 * Gives typed access to the dialog_list_item_box_list row layout: a RelativeLayout root holding
 * two images and a main text. Inflating passes the root to bind, which finds the three children by
 * ID in order and throws, naming the first one absent, before building the holder.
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
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class DialogListItemBoxListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final ImageView imgBox;

  @NonNull
  public final TextView mainText;

  private DialogListItemBoxListBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView checkImage, @NonNull ImageView imgBox, @NonNull TextView mainText) {
    this.rootView = rootView;
    this.checkImage = checkImage;
    this.imgBox = imgBox;
    this.mainText = mainText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListItemBoxListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached and without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemBoxListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; addView below does the attaching, and parent only supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.dialog_list_item_box_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListItemBoxListBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves its ID in id and breaks out to the throw, skipping the return.
    missingId: {
      id = R.id.checkImage;
      ImageView checkImage = rootView.findViewById(id);
      if (checkImage == null) {
        break missingId;
      }

      id = R.id.imgBox;
      ImageView imgBox = rootView.findViewById(id);
      if (imgBox == null) {
        break missingId;
      }

      id = R.id.main_text;
      TextView mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a wrongly typed root surfaces
      // as ClassCastException only once every lookup has succeeded.
      return new DialogListItemBoxListBinding((RelativeLayout) rootView, checkImage, imgBox,
          mainText);
    }
    // For example, a missing imgBox yields a message ending in id/imgBox, the package:type/entry
    // form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
