/*
 * Binds the row_accounts_list resource, whose LinearLayout root holds a delete IconButton, an
 * icon, a LayerSliderLayout and two text views for name and summary. Both inflate overloads
 * inflate the layout and pass the root to bind. bind finds the five children by id, in declaration
 * order, and stores them with the root in the private constructor. A missing child stops the
 * search and raises a NullPointerException naming that view's id, so a built instance always has
 * every field set.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class RowAccountsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconButton btnDelete;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtSummary;

  /**
   * The only constructor is private, so bind is the single entry point and its null checks hold
   * for every instance.
   */
  private RowAccountsListBinding(@NonNull LinearLayout rootView, @NonNull IconButton btnDelete,
      @NonNull ImageView imgIcon, @NonNull LayerSliderLayout slider, @NonNull TextView txtName,
      @NonNull TextView txtSummary) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.imgIcon = imgIcon;
    this.slider = slider;
    this.txtName = txtName;
    this.txtSummary = txtSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAccountsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach. The caller places getRoot() in a
    // container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAccountsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the parent only shapes layout params.
    // The addView below does the attaching, which means attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.row_accounts_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAccountsListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Order of lookups matters only for the error: with, say, imgIcon and txtName both absent, the
    // message names imgIcon.
    missingId: {
      id = R.id.btnDelete;
      IconButton btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = rootView.findViewById(id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.slider;
      LayerSliderLayout slider = rootView.findViewById(id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = rootView.findViewById(id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtSummary;
      TextView txtSummary = rootView.findViewById(id);
      if (txtSummary == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout throws ClassCastException if the layout's root is another
      // view type.
      return new RowAccountsListBinding((LinearLayout) rootView, btnDelete, imgIcon, slider,
          txtName, txtSummary);
    }
    // getResourceName turns the numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
