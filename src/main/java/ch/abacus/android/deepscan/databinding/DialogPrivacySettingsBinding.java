/*
 * Binds the views of the dialog_privacy_settings layout to typed fields: a RelativeLayout root
 * with three radio buttons and their texts, a radio group, a title, a description, an agreement
 * text and a confirm button. inflate inflates the layout and hands its root to bind, and bind can
 * also be used alone on a view inflated elsewhere. bind looks up all twelve children by id. It
 * either returns a binding with every field set or throws a NullPointerException naming the first
 * id it could not find.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class DialogPrivacySettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot; unlike the other fields it is not looked up but is cast from the view
   * given to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView agreeText;

  @NonNull
  public final RadioButton basicDataRadio;

  @NonNull
  public final TextView basicDataText;

  @NonNull
  public final RadioButton compDataRadio;

  @NonNull
  public final TextView compDataText;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView desc;

  @NonNull
  public final RadioButton noDataRadio;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final RadioGroup radioButtons;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleDescText;

  private DialogPrivacySettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView agreeText, @NonNull RadioButton basicDataRadio,
      @NonNull TextView basicDataText, @NonNull RadioButton compDataRadio,
      @NonNull TextView compDataText, @NonNull Button confirmButton, @NonNull TextView desc,
      @NonNull RadioButton noDataRadio, @NonNull TextView noDataText,
      @NonNull RadioGroup radioButtons, @NonNull TextView title,
      @NonNull RelativeLayout titleDescText) {
    this.rootView = rootView;
    this.agreeText = agreeText;
    this.basicDataRadio = basicDataRadio;
    this.basicDataText = basicDataText;
    this.compDataRadio = compDataRadio;
    this.compDataText = compDataText;
    this.confirmButton = confirmButton;
    this.desc = desc;
    this.noDataRadio = noDataRadio;
    this.noDataText = noDataText;
    this.radioButtons = radioButtons;
    this.title = title;
    this.titleDescText = titleDescText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is created detached and has no layout params taken from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching, when requested, happens through the addView
    // below, so the same unattached root reaches bind in both cases.
    View root = inflater.inflate(R.layout.dialog_privacy_settings, parent, false);
    // When this is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the declared order, and each one sets id before its check. If only title were
    // absent, agreeText through radioButtons would resolve, id would hold R.id.title at the break,
    // and titleDescText would never be searched.
    missingId: {
      id = R.id.agreeText;
      TextView agreeText = rootView.findViewById(id);
      if (agreeText == null) {
        break missingId;
      }

      id = R.id.basicDataRadio;
      RadioButton basicDataRadio = rootView.findViewById(id);
      if (basicDataRadio == null) {
        break missingId;
      }

      id = R.id.basicDataText;
      TextView basicDataText = rootView.findViewById(id);
      if (basicDataText == null) {
        break missingId;
      }

      id = R.id.compDataRadio;
      RadioButton compDataRadio = rootView.findViewById(id);
      if (compDataRadio == null) {
        break missingId;
      }

      id = R.id.compDataText;
      TextView compDataText = rootView.findViewById(id);
      if (compDataText == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      Button confirmButton = rootView.findViewById(id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.noDataRadio;
      RadioButton noDataRadio = rootView.findViewById(id);
      if (noDataRadio == null) {
        break missingId;
      }

      id = R.id.noDataText;
      TextView noDataText = rootView.findViewById(id);
      if (noDataText == null) {
        break missingId;
      }

      id = R.id.radioButtons;
      RadioGroup radioButtons = rootView.findViewById(id);
      if (radioButtons == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleDescText;
      RelativeLayout titleDescText = rootView.findViewById(id);
      if (titleDescText == null) {
        break missingId;
      }

      // The cast assumes the root is a RelativeLayout; any other root type throws
      // ClassCastException, even after all lookups have succeeded.
      return new DialogPrivacySettingsBinding((RelativeLayout) rootView, agreeText, basicDataRadio,
          basicDataText, compDataRadio, compDataText, confirmButton, desc, noDataRadio, noDataText,
          radioButtons, title, titleDescText);
    }
    // Runs only after a break, with id still holding the id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
