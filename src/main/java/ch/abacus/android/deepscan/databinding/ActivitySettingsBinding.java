/*
 * Binds the settings screen layout to typed references for fourteen child views under a
 * ConstraintLayout root. inflate builds the tree from the layout resource and forwards the root to
 * bind. bind looks up every child by id in a fixed order and either builds the binding through the
 * private constructor or throws for the first id it cannot find. All fields are final and set only
 * by that constructor, so a binding never changes which views it points to. The class sets no
 * content itself; whatever shows the settings fills the text views and listens on the containers
 * after binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * The view passed to bind, kept as the layout root; getRoot returns it for use as the screen's
   * content.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dashboardStyleMore;

  @NonNull
  public final RelativeLayout defaultDashboardStyleContainer;

  @NonNull
  public final TextView defaultDashboardStyleText;

  @NonNull
  public final LinearLayout privacyContainer;

  @NonNull
  public final ImageView privacyMore;

  @NonNull
  public final LinearLayout resetContainer;

  @NonNull
  public final RelativeLayout themeContainer;

  @NonNull
  public final ImageView themeMore;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtDefaultDashboardStyle;

  @NonNull
  public final TextView txtPrivacy;

  @NonNull
  public final TextView txtReset;

  @NonNull
  public final TextView txtThemeText;

  @NonNull
  public final TextView txtThemeTitle;

  /**
   * Parameters arrive in the same order as the fields, and bind must pass them in that order
   * because several share a type, such as the five TextViews.
   */
  private ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dashboardStyleMore,
      @NonNull RelativeLayout defaultDashboardStyleContainer,
      @NonNull TextView defaultDashboardStyleText, @NonNull LinearLayout privacyContainer,
      @NonNull ImageView privacyMore, @NonNull LinearLayout resetContainer,
      @NonNull RelativeLayout themeContainer, @NonNull ImageView themeMore,
      @NonNull Toolbar toolbar, @NonNull TextView txtDefaultDashboardStyle,
      @NonNull TextView txtPrivacy, @NonNull TextView txtReset, @NonNull TextView txtThemeText,
      @NonNull TextView txtThemeTitle) {
    this.rootView = rootView;
    this.dashboardStyleMore = dashboardStyleMore;
    this.defaultDashboardStyleContainer = defaultDashboardStyleContainer;
    this.defaultDashboardStyleText = defaultDashboardStyleText;
    this.privacyContainer = privacyContainer;
    this.privacyMore = privacyMore;
    this.resetContainer = resetContainer;
    this.themeContainer = themeContainer;
    this.themeMore = themeMore;
    this.toolbar = toolbar;
    this.txtDefaultDashboardStyle = txtDefaultDashboardStyle;
    this.txtPrivacy = txtPrivacy;
    this.txtReset = txtReset;
    this.txtThemeText = txtThemeText;
    this.txtThemeTitle = txtThemeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view the layout root, so bind receives
    // the tree itself and not the parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Each lookup assigns id before searching, so a break always leaves id naming the view that
      // was not found.
      id = R.id.dashboardStyleMore;
      ImageView dashboardStyleMore = rootView.findViewById(id);
      if (dashboardStyleMore == null) {
        break missingId;
      }

      id = R.id.defaultDashboardStyleContainer;
      RelativeLayout defaultDashboardStyleContainer = rootView.findViewById(id);
      if (defaultDashboardStyleContainer == null) {
        break missingId;
      }

      id = R.id.defaultDashboardStyleText;
      TextView defaultDashboardStyleText = rootView.findViewById(id);
      if (defaultDashboardStyleText == null) {
        break missingId;
      }

      id = R.id.privacyContainer;
      LinearLayout privacyContainer = rootView.findViewById(id);
      if (privacyContainer == null) {
        break missingId;
      }

      id = R.id.privacyMore;
      ImageView privacyMore = rootView.findViewById(id);
      if (privacyMore == null) {
        break missingId;
      }

      id = R.id.resetContainer;
      LinearLayout resetContainer = rootView.findViewById(id);
      if (resetContainer == null) {
        break missingId;
      }

      id = R.id.themeContainer;
      RelativeLayout themeContainer = rootView.findViewById(id);
      if (themeContainer == null) {
        break missingId;
      }

      id = R.id.themeMore;
      ImageView themeMore = rootView.findViewById(id);
      if (themeMore == null) {
        break missingId;
      }

      // Looked up like any other child: findViewById also matches the root, so this would bind the
      // root if it carried this id.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtDefaultDashboardStyle;
      TextView txtDefaultDashboardStyle = rootView.findViewById(id);
      if (txtDefaultDashboardStyle == null) {
        break missingId;
      }

      id = R.id.txtPrivacy;
      TextView txtPrivacy = rootView.findViewById(id);
      if (txtPrivacy == null) {
        break missingId;
      }

      id = R.id.txtReset;
      TextView txtReset = rootView.findViewById(id);
      if (txtReset == null) {
        break missingId;
      }

      id = R.id.txtThemeText;
      TextView txtThemeText = rootView.findViewById(id);
      if (txtThemeText == null) {
        break missingId;
      }

      id = R.id.txtThemeTitle;
      TextView txtThemeTitle = rootView.findViewById(id);
      if (txtThemeTitle == null) {
        break missingId;
      }

      // Casting here means a root of any other type fails with ClassCastException rather than the
      // missing-view error.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, dashboardStyleMore,
          defaultDashboardStyleContainer, defaultDashboardStyleText, privacyContainer, privacyMore,
          resetContainer, themeContainer, themeMore, toolbar, txtDefaultDashboardStyle, txtPrivacy,
          txtReset, txtThemeText, txtThemeTitle);
    }
    // The message carries the resource name, not the number. For example, with txtReset missing
    // but all earlier views present, it names txtReset, because later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
