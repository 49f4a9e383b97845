/*
 * Binds the dialog_list_item row layout, whose root is a LayerSliderLayout, to typed fields for
 * its two IconButtons, its main and sub texts and its inner row. The inflate overloads inflate the
 * layout and hand the root to bind; bind finds each child by ID and throws naming the first one it
 * cannot find. The slider field is not looked up: it is the root itself, cast, so it always refers
 * to the same object as getRoot.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class DialogListItemBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonEdit;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView subText;

  private DialogListItemBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton buttonDelete, @NonNull IconButton buttonEdit,
      @NonNull TextView mainText, @NonNull LinearLayout row, @NonNull LayerSliderLayout slider,
      @NonNull TextView subText) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonEdit = buttonEdit;
    this.mainText = mainText;
    this.row = row;
    this.slider = slider;
    this.subText = subText;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the inflated root is unattached and carries no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below; parent is passed only so the inflater can create
    // matching layout parameters.
    View root = inflater.inflate(R.layout.dialog_list_item, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListItemBinding bind(@NonNull View rootView) {
    // After a break this holds the ID of the view that was missing, for the error message.
    int id;
    // Each missing view breaks out to the throw; the checks run in order, so only the first absent
    // view is named.
    missingId: {
      id = R.id.button_delete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_edit;
      IconButton buttonEdit = rootView.findViewById(id);
      if (buttonEdit == null) {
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

      // A root that is not a LayerSliderLayout fails here with ClassCastException once the first
      // four views are found, before sub_text is checked.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      id = R.id.sub_text;
      TextView subText = rootView.findViewById(id);
      if (subText == null) {
        break missingId;
      }

      return new DialogListItemBinding((LayerSliderLayout) rootView, buttonDelete, buttonEdit,
          mainText, row, slider, subText);
    }
    // Turns the numeric ID into its package:type/entry name, e.g. a missing button_edit ends the
    // message with id/button_edit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
