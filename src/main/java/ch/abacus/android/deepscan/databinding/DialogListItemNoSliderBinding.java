/*
 * Binds the dialog_list_item_no_slider row, a RelativeLayout root holding a check image, a type
 * icon, main and sub texts and an inner row, to typed fields. The inflate overloads inflate the
 * layout and hand the root to bind, which resolves each child by ID in order and throws naming the
 * first absent one. The slider field is not looked up: it is the root itself, cast, so it and
 * getRoot always return the same object.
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
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class DialogListItemNoSliderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final RelativeLayout slider;

  @NonNull
  public final TextView subText;

  @NonNull
  public final ImageView typeIcon;

  private DialogListItemNoSliderBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView checkImage, @NonNull TextView mainText, @NonNull LinearLayout row,
      @NonNull RelativeLayout slider, @NonNull TextView subText, @NonNull ImageView typeIcon) {
    this.rootView = rootView;
    this.checkImage = checkImage;
    this.mainText = mainText;
    this.row = row;
    this.slider = slider;
    this.subText = subText;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListItemNoSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root lacks container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemNoSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, never by the inflater; parent only drives layout
    // parameter creation.
    View root = inflater.inflate(R.layout.dialog_list_item_no_slider, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListItemNoSliderBinding bind(@NonNull View rootView) {
    // Holds the ID currently being found; after a break it names the missing view.
    int id;
    // Any null lookup breaks to the throw below; only the first missing view in lookup order is
    // reported.
    missingId: {
      id = R.id.checkImage;
      ImageView checkImage = rootView.findViewById(id);
      if (checkImage == null) {
        break missingId;
      }

      id = R.id.main_text;
      TextView mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after checkImage,
      // main_text and row are found but before sub_text and typeIcon are checked.
      RelativeLayout slider = (RelativeLayout) rootView;

      id = R.id.sub_text;
      TextView subText = rootView.findViewById(id);
      if (subText == null) {
        break missingId;
      }

      id = R.id.typeIcon;
      ImageView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      return new DialogListItemNoSliderBinding((RelativeLayout) rootView, checkImage, mainText, row,
          slider, subText, typeIcon);
    }
    // The resource name has the package:type/entry form; a missing typeIcon gives a message ending
    // in id/typeIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
