/*
 * Gives typed access to the views of the dialog_new_file layout, so callers avoid repeated
 * findViewById calls and casts. A caller gets an instance through inflate, which inflates the
 * layout and passes its root to bind, or by calling bind directly on a root it has already
 * inflated. bind looks up each required view by ID in a fixed order. If any lookup returns null,
 * it throws and names the first missing ID. Otherwise it passes every view to the private
 * constructor, which stores them in final fields. getRoot returns the bound root
 * CoordinatorLayout, and the object holds no other state.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import ch.abacus.android.deepscan.R;
import ch.abacus.android.deepscan.views.CustomVerticalScrollView;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Instances are immutable and can only come from bind, since the constructor is private. Every
 * field is assigned once, and bind has already checked that none is null.
 */
public final class DialogNewFileBinding implements ViewBinding {
  /**
   * Backs getRoot. The trailing underscore keeps it apart from the public field rootView, which
   * bind fills with the same CoordinatorLayout object.
   */
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final ImageView addTagButton;

  @NonNull
  public final ProgressBar baseProgressBar;

  @NonNull
  public final TextView boxEntry;

  @NonNull
  public final ImageView boxIcon;

  @NonNull
  public final TextView boxTitle;

  @NonNull
  public final RelativeLayout boxView;

  @NonNull
  public final ImageView calendarIcon;

  @NonNull
  public final LinearLayout cannotDisplayContainer;

  @NonNull
  public final TextView cannotDisplayFileName;

  @NonNull
  public final TextView cannotDisplayTextView;

  @NonNull
  public final TextView classificationEntry;

  @NonNull
  public final ImageView classificationIcon;

  @NonNull
  public final TextView classificationTitle;

  @NonNull
  public final RelativeLayout classificationView;

  @NonNull
  public final TextView commentHeader;

  @NonNull
  public final ImageView commentIcon;

  @NonNull
  public final RelativeLayout commentsContainer;

  @NonNull
  public final EditText commentsEditText;

  /**
   * Declared as a plain View, so the layout may use any view class for this ID without breaking
   * the implicit cast in bind.
   */
  @NonNull
  public final View commentsSeparator;

  @NonNull
  public final TextView commentsTextView;

  @NonNull
  public final TextView dateEntry;

  /**
   * Declared as a plain View, like commentsSeparator and overlayView, so only the View API is
   * reachable through this field.
   */
  @NonNull
  public final View dimView;

  @NonNull
  public final TextView documentDate;

  @NonNull
  public final RelativeLayout documentTypeView;

  @NonNull
  public final RelativeLayout documentView;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final ImageView expandImageView;

  @NonNull
  public final TextView expirationEntry;

  @NonNull
  public final ImageView expirationIcon;

  @NonNull
  public final TextView expirationTitle;

  @NonNull
  public final RelativeLayout expirationView;

  /**
   * Comes from the Material components library. The layout element must be a FloatingActionButton
   * or a subclass, or bind fails with a ClassCastException.
   */
  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final EditText fileNameEditText;

  @NonNull
  public final TextView generalSettingsHeader;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final ImageView microphone;

  /**
   * Typed as the project's CustomVerticalScrollView, so the layout must declare that class or a
   * subclass for this ID. A plain scroll view here would make the implicit cast in bind throw
   * ClassCastException.
   */
  @NonNull
  public final CustomVerticalScrollView nestedScrollView;

  @NonNull
  public final TextView openDetail;

  @NonNull
  public final View overlayView;

  /**
   * This is the androidx ViewPager2, not the older ViewPager, and the layout must use that class
   * for bind to succeed.
   */
  @NonNull
  public final ViewPager2 pageViewPager;

  @NonNull
  public final LinearLayout pdfView;

  /**
   * This is a Material CircularProgressIndicator, separate from baseProgressBar, which is a
   * framework ProgressBar. Both exist side by side, and each must be found for bind to succeed.
   */
  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextView reminderEntry;

  @NonNull
  public final ImageView reminderIcon;

  @NonNull
  public final TextView reminderTitle;

  @NonNull
  public final RelativeLayout reminderView;

  /**
   * Filled by casting the root passed to bind, not by a lookup, so it is the same object that
   * getRoot returns through rootView_.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final ImageView selectBoxIcon;

  @NonNull
  public final ImageView selectCalendarIcon;

  @NonNull
  public final ImageView selectClassificationIcon;

  @NonNull
  public final ImageView selectDocTypeIcon;

  @NonNull
  public final ImageView selectExpirationIcon;

  @NonNull
  public final ImageView selectReminderIcon;

  @NonNull
  public final RelativeLayout settingsHeader;

  @NonNull
  public final LinearLayout settingsView;

  @NonNull
  public final RelativeLayout tagsContainer;

  /**
   * A Material ChipGroup. A maintainer adding or removing chips works on this container directly.
   */
  @NonNull
  public final ChipGroup tagsGroupView;

  @NonNull
  public final View tagsSeparator;

  @NonNull
  public final CardView thumbnailCardView;

  @NonNull
  public final ImageView thumbnailImageView;

  @NonNull
  public final TextView title;

  /**
   * Typed as the AppCompat Toolbar, so the layout must use androidx.appcompat.widget.Toolbar
   * rather than the framework android.widget.Toolbar, or bind throws ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView typeIcon;

  /**
   * Although named as a spinner, it is declared as a TextView, so callers can only use TextView
   * methods through this field.
   */
  @NonNull
  public final TextView typeSpinner;

  @NonNull
  public final TextView typeTitle;

  /**
   * Parameters follow the same order as the argument list in bind. Many of them share a type, such
   * as ImageView or TextView, so swapping two would still compile but wire the wrong views to
   * fields. rootView2 is the root again, stored in the public rootView field.
   */
  private DialogNewFileBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView addTagButton,
      @NonNull ProgressBar baseProgressBar, @NonNull TextView boxEntry, @NonNull ImageView boxIcon,
      @NonNull TextView boxTitle, @NonNull RelativeLayout boxView, @NonNull ImageView calendarIcon,
      @NonNull LinearLayout cannotDisplayContainer, @NonNull TextView cannotDisplayFileName,
      @NonNull TextView cannotDisplayTextView, @NonNull TextView classificationEntry,
      @NonNull ImageView classificationIcon, @NonNull TextView classificationTitle,
      @NonNull RelativeLayout classificationView, @NonNull TextView commentHeader,
      @NonNull ImageView commentIcon, @NonNull RelativeLayout commentsContainer,
      @NonNull EditText commentsEditText, @NonNull View commentsSeparator,
      @NonNull TextView commentsTextView, @NonNull TextView dateEntry, @NonNull View dimView,
      @NonNull TextView documentDate, @NonNull RelativeLayout documentTypeView,
      @NonNull RelativeLayout documentView, @NonNull Button downloadButton,
      @NonNull ImageView expandImageView, @NonNull TextView expirationEntry,
      @NonNull ImageView expirationIcon, @NonNull TextView expirationTitle,
      @NonNull RelativeLayout expirationView, @NonNull FloatingActionButton fab,
      @NonNull TextView fileName, @NonNull EditText fileNameEditText,
      @NonNull TextView generalSettingsHeader, @NonNull RelativeLayout layoutHeaderContainer,
      @NonNull ImageView microphone, @NonNull CustomVerticalScrollView nestedScrollView,
      @NonNull TextView openDetail, @NonNull View overlayView, @NonNull ViewPager2 pageViewPager,
      @NonNull LinearLayout pdfView, @NonNull CircularProgressIndicator progressBar,
      @NonNull TextView reminderEntry, @NonNull ImageView reminderIcon,
      @NonNull TextView reminderTitle, @NonNull RelativeLayout reminderView,
      @NonNull CoordinatorLayout rootView2, @NonNull ImageView selectBoxIcon,
      @NonNull ImageView selectCalendarIcon, @NonNull ImageView selectClassificationIcon,
      @NonNull ImageView selectDocTypeIcon, @NonNull ImageView selectExpirationIcon,
      @NonNull ImageView selectReminderIcon, @NonNull RelativeLayout settingsHeader,
      @NonNull LinearLayout settingsView, @NonNull RelativeLayout tagsContainer,
      @NonNull ChipGroup tagsGroupView, @NonNull View tagsSeparator,
      @NonNull CardView thumbnailCardView, @NonNull ImageView thumbnailImageView,
      @NonNull TextView title, @NonNull Toolbar toolbar, @NonNull ImageView typeIcon,
      @NonNull TextView typeSpinner, @NonNull TextView typeTitle) {
    // The first parameter becomes the value that getRoot returns.
    this.rootView_ = rootView;
    this.addTagButton = addTagButton;
    this.baseProgressBar = baseProgressBar;
    this.boxEntry = boxEntry;
    this.boxIcon = boxIcon;
    this.boxTitle = boxTitle;
    this.boxView = boxView;
    this.calendarIcon = calendarIcon;
    this.cannotDisplayContainer = cannotDisplayContainer;
    this.cannotDisplayFileName = cannotDisplayFileName;
    this.cannotDisplayTextView = cannotDisplayTextView;
    this.classificationEntry = classificationEntry;
    this.classificationIcon = classificationIcon;
    this.classificationTitle = classificationTitle;
    this.classificationView = classificationView;
    this.commentHeader = commentHeader;
    this.commentIcon = commentIcon;
    this.commentsContainer = commentsContainer;
    this.commentsEditText = commentsEditText;
    this.commentsSeparator = commentsSeparator;
    this.commentsTextView = commentsTextView;
    this.dateEntry = dateEntry;
    this.dimView = dimView;
    this.documentDate = documentDate;
    this.documentTypeView = documentTypeView;
    this.documentView = documentView;
    this.downloadButton = downloadButton;
    this.expandImageView = expandImageView;
    this.expirationEntry = expirationEntry;
    this.expirationIcon = expirationIcon;
    this.expirationTitle = expirationTitle;
    this.expirationView = expirationView;
    this.fab = fab;
    this.fileName = fileName;
    this.fileNameEditText = fileNameEditText;
    this.generalSettingsHeader = generalSettingsHeader;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.microphone = microphone;
    this.nestedScrollView = nestedScrollView;
    this.openDetail = openDetail;
    this.overlayView = overlayView;
    this.pageViewPager = pageViewPager;
    this.pdfView = pdfView;
    this.progressBar = progressBar;
    this.reminderEntry = reminderEntry;
    this.reminderIcon = reminderIcon;
    this.reminderTitle = reminderTitle;
    this.reminderView = reminderView;
    // Both root fields end up pointing at the same CoordinatorLayout, because bind passes that one
    // object in both positions.
    this.rootView = rootView2;
    this.selectBoxIcon = selectBoxIcon;
    this.selectCalendarIcon = selectCalendarIcon;
    this.selectClassificationIcon = selectClassificationIcon;
    this.selectDocTypeIcon = selectDocTypeIcon;
    this.selectExpirationIcon = selectExpirationIcon;
    this.selectReminderIcon = selectReminderIcon;
    this.settingsHeader = settingsHeader;
    this.settingsView = settingsView;
    this.tagsContainer = tagsContainer;
    this.tagsGroupView = tagsGroupView;
    this.tagsSeparator = tagsSeparator;
    this.thumbnailCardView = thumbnailCardView;
    this.thumbnailImageView = thumbnailImageView;
    this.title = title;
    this.toolbar = toolbar;
    this.typeIcon = typeIcon;
    this.typeSpinner = typeSpinner;
    this.typeTitle = typeTitle;
  }

  /**
   * Returns the top of the inflated hierarchy, the view a caller installs as dialog or screen
   * content. It is narrowed from View to CoordinatorLayout.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  /**
   * Delegates with a null parent and no attaching. The root is therefore returned detached, and
   * its layout params are not resolved against any parent.
   */
  @NonNull
  public static DialogNewFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. When attachToParent is true, the addView
   * call below dereferences parent, and a null parent throws NullPointerException.
   */
  @NonNull
  public static DialogNewFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and then attaches by hand below.
    // LayoutInflater.inflate returns the parent when it attaches, but bind needs the layout's own
    // root. Passing parent still lets the inflater build layout params of the parent's type for
    // the root.
    View root = inflater.inflate(R.layout.dialog_new_file, parent, false);
    // Attaching happens before binding. If bind then throws for a missing view, the root has
    // already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every required view is checked here. A layout change that drops or renames an ID fails at
    // this call, not later in the calling code.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a CoordinatorLayout whose subtree holds every ID listed below
   * with a compatible type. Any missing ID ends in a NullPointerException. A type mismatch, either
   * on a child or on the root, ends in a ClassCastException.
   */
  @NonNull
  public static DialogNewFileBinding bind(@NonNull View rootView) {
    // Looks up every required view in turn; the first one missing aborts with its ID.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path after the block.
    // id is set just before each lookup, so at the jump it holds the ID that was not found.
    missingId: {
      // For example, if addTagButton and baseProgressBar are found but boxEntry is not, id equals
      // R.id.boxEntry at the break. The exception message then names boxEntry, not an earlier or
      // later view.
      id = R.id.addTagButton;
      // findViewById checks rootView itself and then searches its descendants. If the layout
      // reuses an ID, the first match in that search is taken. The generic return value is cast
      // implicitly to ImageView, so a wrong view class throws ClassCastException here instead of
      // taking the missing-ID path.
      ImageView addTagButton = rootView.findViewById(id);
      if (addTagButton == null) {
        break missingId;
      }

      id = R.id.baseProgressBar;
      ProgressBar baseProgressBar = rootView.findViewById(id);
      if (baseProgressBar == null) {
        break missingId;
      }

      id = R.id.boxEntry;
      TextView boxEntry = rootView.findViewById(id);
      if (boxEntry == null) {
        break missingId;
      }

      id = R.id.boxIcon;
      ImageView boxIcon = rootView.findViewById(id);
      if (boxIcon == null) {
        break missingId;
      }

      id = R.id.boxTitle;
      TextView boxTitle = rootView.findViewById(id);
      if (boxTitle == null) {
        break missingId;
      }

      id = R.id.boxView;
      RelativeLayout boxView = rootView.findViewById(id);
      if (boxView == null) {
        break missingId;
      }

      id = R.id.calendarIcon;
      ImageView calendarIcon = rootView.findViewById(id);
      if (calendarIcon == null) {
        break missingId;
      }

      id = R.id.cannotDisplayContainer;
      LinearLayout cannotDisplayContainer = rootView.findViewById(id);
      if (cannotDisplayContainer == null) {
        break missingId;
      }

      id = R.id.cannotDisplayFileName;
      TextView cannotDisplayFileName = rootView.findViewById(id);
      if (cannotDisplayFileName == null) {
        break missingId;
      }

      id = R.id.cannotDisplayTextView;
      TextView cannotDisplayTextView = rootView.findViewById(id);
      if (cannotDisplayTextView == null) {
        break missingId;
      }

      id = R.id.classificationEntry;
      TextView classificationEntry = rootView.findViewById(id);
      if (classificationEntry == null) {
        break missingId;
      }

      id = R.id.classificationIcon;
      ImageView classificationIcon = rootView.findViewById(id);
      if (classificationIcon == null) {
        break missingId;
      }

      id = R.id.classificationTitle;
      TextView classificationTitle = rootView.findViewById(id);
      if (classificationTitle == null) {
        break missingId;
      }

      id = R.id.classificationView;
      RelativeLayout classificationView = rootView.findViewById(id);
      if (classificationView == null) {
        break missingId;
      }

      id = R.id.commentHeader;
      TextView commentHeader = rootView.findViewById(id);
      if (commentHeader == null) {
        break missingId;
      }

      id = R.id.commentIcon;
      ImageView commentIcon = rootView.findViewById(id);
      if (commentIcon == null) {
        break missingId;
      }

      id = R.id.commentsContainer;
      RelativeLayout commentsContainer = rootView.findViewById(id);
      if (commentsContainer == null) {
        break missingId;
      }

      id = R.id.commentsEditText;
      EditText commentsEditText = rootView.findViewById(id);
      if (commentsEditText == null) {
        break missingId;
      }

      id = R.id.commentsSeparator;
      View commentsSeparator = rootView.findViewById(id);
      if (commentsSeparator == null) {
        break missingId;
      }

      id = R.id.commentsTextView;
      TextView commentsTextView = rootView.findViewById(id);
      if (commentsTextView == null) {
        break missingId;
      }

      id = R.id.dateEntry;
      TextView dateEntry = rootView.findViewById(id);
      if (dateEntry == null) {
        break missingId;
      }

      id = R.id.dimView;
      View dimView = rootView.findViewById(id);
      if (dimView == null) {
        break missingId;
      }

      id = R.id.documentDate;
      TextView documentDate = rootView.findViewById(id);
      if (documentDate == null) {
        break missingId;
      }

      id = R.id.documentTypeView;
      RelativeLayout documentTypeView = rootView.findViewById(id);
      if (documentTypeView == null) {
        break missingId;
      }

      id = R.id.documentView;
      RelativeLayout documentView = rootView.findViewById(id);
      if (documentView == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      Button downloadButton = rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.expandImageView;
      ImageView expandImageView = rootView.findViewById(id);
      if (expandImageView == null) {
        break missingId;
      }

      id = R.id.expirationEntry;
      TextView expirationEntry = rootView.findViewById(id);
      if (expirationEntry == null) {
        break missingId;
      }

      id = R.id.expirationIcon;
      ImageView expirationIcon = rootView.findViewById(id);
      if (expirationIcon == null) {
        break missingId;
      }

      id = R.id.expirationTitle;
      TextView expirationTitle = rootView.findViewById(id);
      if (expirationTitle == null) {
        break missingId;
      }

      id = R.id.expirationView;
      RelativeLayout expirationView = rootView.findViewById(id);
      if (expirationView == null) {
        break missingId;
      }

      id = R.id.fab;
      // The cast to FloatingActionButton happens here. A layout using a plain ImageButton for this
      // ID would fail at this line.
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fileName;
      TextView fileName = rootView.findViewById(id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.fileNameEditText;
      EditText fileNameEditText = rootView.findViewById(id);
      if (fileNameEditText == null) {
        break missingId;
      }

      id = R.id.generalSettingsHeader;
      TextView generalSettingsHeader = rootView.findViewById(id);
      if (generalSettingsHeader == null) {
        break missingId;
      }

      id = R.id.layoutHeaderContainer;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.microphone;
      ImageView microphone = rootView.findViewById(id);
      if (microphone == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      // The result is cast to the project's CustomVerticalScrollView, so the layout element for
      // this ID must be that class or extend it.
      CustomVerticalScrollView nestedScrollView = rootView.findViewById(id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.openDetail;
      TextView openDetail = rootView.findViewById(id);
      if (openDetail == null) {
        break missingId;
      }

      id = R.id.overlayView;
      View overlayView = rootView.findViewById(id);
      if (overlayView == null) {
        break missingId;
      }

      // ViewPager2 is a final class, so the layout element must be exactly ViewPager2 for this
      // cast to pass.
      id = R.id.pageViewPager;
      ViewPager2 pageViewPager = rootView.findViewById(id);
      if (pageViewPager == null) {
        break missingId;
      }

      id = R.id.pdfView;
      LinearLayout pdfView = rootView.findViewById(id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reminderEntry;
      TextView reminderEntry = rootView.findViewById(id);
      if (reminderEntry == null) {
        break missingId;
      }

      id = R.id.reminderIcon;
      ImageView reminderIcon = rootView.findViewById(id);
      if (reminderIcon == null) {
        break missingId;
      }

      id = R.id.reminderTitle;
      TextView reminderTitle = rootView.findViewById(id);
      if (reminderTitle == null) {
        break missingId;
      }

      id = R.id.reminderView;
      RelativeLayout reminderView = rootView.findViewById(id);
      if (reminderView == null) {
        break missingId;
      }

      // No lookup is made here. The root itself is the rootView view and is only cast. If rootView
      // is not a CoordinatorLayout, the cast throws ClassCastException, but only after every
      // earlier lookup has succeeded, because a missing view breaks out first.
      CoordinatorLayout rootView2 = (CoordinatorLayout) rootView;

      // Lookups resume after the root cast, in the same alphabetical order as the fields.
      id = R.id.selectBoxIcon;
      ImageView selectBoxIcon = rootView.findViewById(id);
      if (selectBoxIcon == null) {
        break missingId;
      }

      id = R.id.selectCalendarIcon;
      ImageView selectCalendarIcon = rootView.findViewById(id);
      if (selectCalendarIcon == null) {
        break missingId;
      }

      id = R.id.selectClassificationIcon;
      ImageView selectClassificationIcon = rootView.findViewById(id);
      if (selectClassificationIcon == null) {
        break missingId;
      }

      id = R.id.selectDocTypeIcon;
      ImageView selectDocTypeIcon = rootView.findViewById(id);
      if (selectDocTypeIcon == null) {
        break missingId;
      }

      id = R.id.selectExpirationIcon;
      ImageView selectExpirationIcon = rootView.findViewById(id);
      if (selectExpirationIcon == null) {
        break missingId;
      }

      id = R.id.selectReminderIcon;
      ImageView selectReminderIcon = rootView.findViewById(id);
      if (selectReminderIcon == null) {
        break missingId;
      }

      id = R.id.settingsHeader;
      RelativeLayout settingsHeader = rootView.findViewById(id);
      if (settingsHeader == null) {
        break missingId;
      }

      id = R.id.settingsView;
      LinearLayout settingsView = rootView.findViewById(id);
      if (settingsView == null) {
        break missingId;
      }

      id = R.id.tagsContainer;
      RelativeLayout tagsContainer = rootView.findViewById(id);
      if (tagsContainer == null) {
        break missingId;
      }

      id = R.id.tagsGroupView;
      ChipGroup tagsGroupView = rootView.findViewById(id);
      if (tagsGroupView == null) {
        break missingId;
      }

      id = R.id.tagsSeparator;
      View tagsSeparator = rootView.findViewById(id);
      if (tagsSeparator == null) {
        break missingId;
      }

      id = R.id.thumbnailCardView;
      CardView thumbnailCardView = rootView.findViewById(id);
      if (thumbnailCardView == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      // The result must be a TextView or a subclass. A null result breaks out with id set to
      // R.id.title.
      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The cast requires the AppCompat Toolbar class. A framework Toolbar in the layout throws
      // ClassCastException here.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.typeIcon;
      ImageView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      id = R.id.typeSpinner;
      TextView typeSpinner = rootView.findViewById(id);
      if (typeSpinner == null) {
        break missingId;
      }

      // This is the last lookup. Past this check, every local is non-null, which is the invariant
      // the constructor's @NonNull parameters rely on.
      id = R.id.typeTitle;
      TextView typeTitle = rootView.findViewById(id);
      if (typeTitle == null) {
        break missingId;
      }

      // The root is cast again for the first parameter, and rootView2 fills the public rootView
      // field. Both refer to one object. The argument order must match the constructor's parameter
      // order exactly.
      return new DialogNewFileBinding((CoordinatorLayout) rootView, addTagButton, baseProgressBar,
          boxEntry, boxIcon, boxTitle, boxView, calendarIcon, cannotDisplayContainer,
          cannotDisplayFileName, cannotDisplayTextView, classificationEntry, classificationIcon,
          classificationTitle, classificationView, commentHeader, commentIcon, commentsContainer,
          commentsEditText, commentsSeparator, commentsTextView, dateEntry, dimView, documentDate,
          documentTypeView, documentView, downloadButton, expandImageView, expirationEntry,
          expirationIcon, expirationTitle, expirationView, fab, fileName, fileNameEditText,
          generalSettingsHeader, layoutHeaderContainer, microphone, nestedScrollView, openDetail,
          overlayView, pageViewPager, pdfView, progressBar, reminderEntry, reminderIcon,
          reminderTitle, reminderView, rootView2, selectBoxIcon, selectCalendarIcon,
          selectClassificationIcon, selectDocTypeIcon, selectExpirationIcon, selectReminderIcon,
          settingsHeader, settingsView, tagsContainer, tagsGroupView, tagsSeparator,
          thumbnailCardView, thumbnailImageView, title, toolbar, typeIcon, typeSpinner, typeTitle);
    }
    // This is reached only through a break, so id holds the first ID whose lookup returned null.
    // getResourceName turns it into a readable name of the form package:id/entry, such as
    // package:id/boxEntry.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as an unchecked NullPointerException, not a checked exception.
    // Callers of inflate and bind are not forced to handle it, and an incomplete layout crashes at
    // bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
