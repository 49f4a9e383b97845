/*
 * Binds the dialog_list_item_deepbox_list layout, whose root is a LinearLayout, to typed fields
 * for an expand image, a header, a main text, a box count text and a nested sub-list container.
 * The inflate overloads inflate the layout and hand its root to bind. bind resolves the five
 * children by ID in a fixed order and throws, naming the first one absent. Only if all are found
 * does it cast the root and build the holder returned to the caller.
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

public final class DialogListItemDeepboxListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView expandImageView;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView numberOfBoxes;

  @NonNull
  public final LinearLayout subList;

  private DialogListItemDeepboxListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView expandImageView, @NonNull RelativeLayout headerView,
      @NonNull TextView mainText, @NonNull TextView numberOfBoxes, @NonNull LinearLayout subList) {
    this.rootView = rootView;
    this.expandImageView = expandImageView;
    this.headerView = headerView;
    this.mainText = mainText;
    this.numberOfBoxes = numberOfBoxes;
    this.subList = subList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListItemDeepboxListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemDeepboxListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does, and parent is passed so layout parameters
    // match its type.
    View root = inflater.inflate(R.layout.dialog_list_item_deepbox_list, parent, false);
    // attachToParent true is only valid with a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListItemDeepboxListBinding bind(@NonNull View rootView) {
    // Tracks the ID being resolved so the throw after the block can report it.
    int id;
    // Breaking this label jumps past the return to the throw; if both numberOfBoxes and subList
    // are absent, id still holds numberOfBoxes, the one reported.
    missingId: {
      id = R.id.expandImageView;
      ImageView expandImageView = rootView.findViewById(id);
      if (expandImageView == null) {
        break missingId;
      }

      id = R.id.headerView;
      RelativeLayout headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.main_text;
      TextView mainText = rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.numberOfBoxes;
      TextView numberOfBoxes = rootView.findViewById(id);
      if (numberOfBoxes == null) {
        break missingId;
      }

      id = R.id.subList;
      LinearLayout subList = rootView.findViewById(id);
      if (subList == null) {
        break missingId;
      }

      // The LinearLayout cast runs after every lookup has passed, so a root of another type fails
      // with ClassCastException rather than the missing-view exception.
      return new DialogListItemDeepboxListBinding((LinearLayout) rootView, expandImageView,
          headerView, mainText, numberOfBoxes, subList);
    }
    // getResourceName gives the package:type/entry name, e.g. a message ending in id/headerView
    // when headerView is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
