/*
 * Holds typed references to the views of the activity_deepbox_account_details layout, so callers
 * reach them without repeated lookups. Both inflate overloads create the view tree and end in
 * bind. bind looks up each required view by ID in a fixed order and fails fast if any is absent.
 * Only after every lookup succeeds does the private constructor store the root and all views in
 * final fields, so a returned binding never holds a null view.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Implementing ViewBinding lets generic code work with any binding through getRoot alone.
 */
public final class ActivityDeepboxAccountDetailsBinding implements ViewBinding {
  /**
   * Kept private and typed as RelativeLayout; bind casts the given root to this type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Public final fields are set once in the constructor; each refers to the view whose layout ID
   * has the same name.
   */
  @NonNull
  public final LinearLayout aboutContainer;

  @NonNull
  public final ImageView aboutMore;

  @NonNull
  public final LinearLayout boxContainer;

  @NonNull
  public final LinearLayout boxContentContainer;

  @NonNull
  public final ImageView boxContentMore;

  @NonNull
  public final ImageView boxMore;

  /**
   * Declared as MaterialButton, so the layout's btnDelete view must be that class or a subclass.
   */
  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final CardView headerContainer;

  @NonNull
  public final ImageView imgBox;

  /**
   * Typed as CardView; bind looks it up with that same type.
   */
  @NonNull
  public final CardView imgInitials;

  @NonNull
  public final LinearLayout inboxContentContainer;

  @NonNull
  public final ImageView inboxContentMore;

  @NonNull
  public final LinearLayout loadingContainer;

  /**
   * A Material LinearProgressIndicator, a separate view from the plain ProgressBar held in
   * progressBar.
   */
  @NonNull
  public final LinearProgressIndicator loadingIndicator;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout settingsContainer;

  @NonNull
  public final ImageView settingsMore;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final TextView titleBoxContent;

  @NonNull
  public final TextView titleInboxContent;

  /**
   * The AppCompat Toolbar, not the platform android.widget.Toolbar; the layout must use the
   * matching class.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtAbout;

  @NonNull
  public final TextView txtBox;

  @NonNull
  public final TextView txtBoxContent;

  @NonNull
  public final TextView txtDeepbox;

  @NonNull
  public final TextView txtEmail;

  @NonNull
  public final TextView txtInboxContent;

  @NonNull
  public final TextView txtInitials;

  @NonNull
  public final TextView txtSettings;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtStatusValue;

  @NonNull
  public final TextView txtUser;

  /**
   * Private, so bind is the only way to build a binding, and it has checked every argument for
   * null first.
   */
  private ActivityDeepboxAccountDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout aboutContainer, @NonNull ImageView aboutMore,
      @NonNull LinearLayout boxContainer, @NonNull LinearLayout boxContentContainer,
      @NonNull ImageView boxContentMore, @NonNull ImageView boxMore, @NonNull MaterialButton btnDelete,
      @NonNull LinearLayout contentContainer, @NonNull CardView headerContainer,
      @NonNull ImageView imgBox, @NonNull CardView imgInitials,
      @NonNull LinearLayout inboxContentContainer, @NonNull ImageView inboxContentMore,
      @NonNull LinearLayout loadingContainer, @NonNull LinearProgressIndicator loadingIndicator,
      @NonNull TextView loadingText, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout settingsContainer, @NonNull ImageView settingsMore,
      @NonNull LinearLayout statusContainer, @NonNull TextView titleBoxContent,
      @NonNull TextView titleInboxContent, @NonNull Toolbar toolbar, @NonNull TextView txtAbout,
      @NonNull TextView txtBox, @NonNull TextView txtBoxContent, @NonNull TextView txtDeepbox,
      @NonNull TextView txtEmail, @NonNull TextView txtInboxContent, @NonNull TextView txtInitials,
      @NonNull TextView txtSettings, @NonNull TextView txtStatus, @NonNull TextView txtStatusValue,
      @NonNull TextView txtUser) {
    this.rootView = rootView;
    this.aboutContainer = aboutContainer;
    this.aboutMore = aboutMore;
    this.boxContainer = boxContainer;
    this.boxContentContainer = boxContentContainer;
    this.boxContentMore = boxContentMore;
    this.boxMore = boxMore;
    this.btnDelete = btnDelete;
    this.contentContainer = contentContainer;
    this.headerContainer = headerContainer;
    this.imgBox = imgBox;
    this.imgInitials = imgInitials;
    this.inboxContentContainer = inboxContentContainer;
    this.inboxContentMore = inboxContentMore;
    this.loadingContainer = loadingContainer;
    this.loadingIndicator = loadingIndicator;
    this.loadingText = loadingText;
    this.progressBar = progressBar;
    this.settingsContainer = settingsContainer;
    this.settingsMore = settingsMore;
    this.statusContainer = statusContainer;
    this.titleBoxContent = titleBoxContent;
    this.titleInboxContent = titleInboxContent;
    this.toolbar = toolbar;
    this.txtAbout = txtAbout;
    this.txtBox = txtBox;
    this.txtBoxContent = txtBoxContent;
    this.txtDeepbox = txtDeepbox;
    this.txtEmail = txtEmail;
    this.txtInboxContent = txtInboxContent;
    this.txtInitials = txtInitials;
    this.txtSettings = txtSettings;
    this.txtStatus = txtStatus;
    this.txtStatusValue = txtStatusValue;
    this.txtUser = txtUser;
  }

  /**
   * The narrowed RelativeLayout return type saves callers a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so layout parameters that depend on a parent are not resolved and
   * the root is left unattached.
   */
  @NonNull
  public static ActivityDeepboxAccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeepboxAccountDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching: the parent still supplies layout parameters, but the
    // inflater does not add the view itself. The next step adds it, so root is always the inflated
    // view rather than the parent.
    View root = inflater.inflate(R.layout.activity_deepbox_account_details, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths finish here, so an inflated layout missing a view fails the same way as a
    // direct bind.
    return bind(root);
  }

  @NonNull
  public static ActivityDeepboxAccountDetailsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error path
    // with break.
    missingId: {
      // id is assigned before each lookup, so after a break it still names the view that was not
      // found.
      id = R.id.aboutContainer;
      // findViewById searches the root and its descendants and returns null when no view carries
      // the ID.
      LinearLayout aboutContainer = rootView.findViewById(id);
      if (aboutContainer == null) {
        break missingId;
      }

      id = R.id.aboutMore;
      ImageView aboutMore = rootView.findViewById(id);
      if (aboutMore == null) {
        break missingId;
      }

      id = R.id.boxContainer;
      LinearLayout boxContainer = rootView.findViewById(id);
      if (boxContainer == null) {
        break missingId;
      }

      id = R.id.boxContentContainer;
      LinearLayout boxContentContainer = rootView.findViewById(id);
      if (boxContentContainer == null) {
        break missingId;
      }

      id = R.id.boxContentMore;
      ImageView boxContentMore = rootView.findViewById(id);
      if (boxContentMore == null) {
        break missingId;
      }

      id = R.id.boxMore;
      ImageView boxMore = rootView.findViewById(id);
      if (boxMore == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      // The result is cast to the declared type; a view of another class under this ID throws
      // ClassCastException instead of breaking out.
      MaterialButton btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      CardView headerContainer = rootView.findViewById(id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.imgBox;
      ImageView imgBox = rootView.findViewById(id);
      if (imgBox == null) {
        break missingId;
      }

      id = R.id.imgInitials;
      // Looked up as CardView, matching the imgInitials field type.
      CardView imgInitials = rootView.findViewById(id);
      if (imgInitials == null) {
        break missingId;
      }

      id = R.id.inboxContentContainer;
      LinearLayout inboxContentContainer = rootView.findViewById(id);
      if (inboxContentContainer == null) {
        break missingId;
      }

      id = R.id.inboxContentMore;
      ImageView inboxContentMore = rootView.findViewById(id);
      if (inboxContentMore == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      LinearLayout loadingContainer = rootView.findViewById(id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      // Looked up as LinearProgressIndicator; a plain ProgressBar under this ID would fail the
      // cast.
      LinearProgressIndicator loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = rootView.findViewById(id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.settingsContainer;
      LinearLayout settingsContainer = rootView.findViewById(id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.settingsMore;
      ImageView settingsMore = rootView.findViewById(id);
      if (settingsMore == null) {
        break missingId;
      }

      id = R.id.statusContainer;
      LinearLayout statusContainer = rootView.findViewById(id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.titleBoxContent;
      TextView titleBoxContent = rootView.findViewById(id);
      if (titleBoxContent == null) {
        break missingId;
      }

      id = R.id.titleInboxContent;
      TextView titleInboxContent = rootView.findViewById(id);
      if (titleInboxContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Resolved as the AppCompat Toolbar named in the imports, matching the field type.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtAbout;
      TextView txtAbout = rootView.findViewById(id);
      if (txtAbout == null) {
        break missingId;
      }

      id = R.id.txtBox;
      TextView txtBox = rootView.findViewById(id);
      if (txtBox == null) {
        break missingId;
      }

      id = R.id.txtBoxContent;
      TextView txtBoxContent = rootView.findViewById(id);
      if (txtBoxContent == null) {
        break missingId;
      }

      id = R.id.txtDeepbox;
      TextView txtDeepbox = rootView.findViewById(id);
      if (txtDeepbox == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      TextView txtEmail = rootView.findViewById(id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txtInboxContent;
      TextView txtInboxContent = rootView.findViewById(id);
      if (txtInboxContent == null) {
        break missingId;
      }

      id = R.id.txtInitials;
      TextView txtInitials = rootView.findViewById(id);
      if (txtInitials == null) {
        break missingId;
      }

      id = R.id.txtSettings;
      TextView txtSettings = rootView.findViewById(id);
      if (txtSettings == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = rootView.findViewById(id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtStatusValue;
      TextView txtStatusValue = rootView.findViewById(id);
      if (txtStatusValue == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means every required view was present.
      id = R.id.txtUser;
      TextView txtUser = rootView.findViewById(id);
      if (txtUser == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so any other root class throws ClassCastException even
      // when all child IDs exist.
      return new ActivityDeepboxAccountDetailsBinding((RelativeLayout) rootView, aboutContainer,
          aboutMore, boxContainer, boxContentContainer, boxContentMore, boxMore, btnDelete,
          contentContainer, headerContainer, imgBox, imgInitials, inboxContentContainer,
          inboxContentMore, loadingContainer, loadingIndicator, loadingText, progressBar,
          settingsContainer, settingsMore, statusContainer, titleBoxContent, titleInboxContent,
          toolbar, txtAbout, txtBox, txtBoxContent, txtDeepbox, txtEmail, txtInboxContent,
          txtInitials, txtSettings, txtStatus, txtStatusValue, txtUser);
    }
    // getResourceName turns the integer ID into its package:type/name form for the message; for
    // example, a missing txtUser reports a name ending in id/txtUser.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception signals that the layout does not match this binding; no partly filled binding
    // is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
