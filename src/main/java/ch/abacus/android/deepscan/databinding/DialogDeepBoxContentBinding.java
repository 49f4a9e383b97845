/*
 * Binds the views of the dialog_deep_box_content layout to typed fields so callers can reach them
 * without their own lookups. Callers get an instance through inflate, which inflates the layout
 * and hands its root to bind, or they call bind directly on a view already inflated from that
 * layout. bind looks up each listed child by ID and throws at the first one that is absent;
 * otherwise it passes all of them to the private constructor. The resulting object holds nothing
 * but these final references, and getRoot exposes the root CoordinatorLayout for adding to a
 * window or parent.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import ch.abacus.android.deepscan.R;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class DialogDeepBoxContentBinding implements ViewBinding {
  /**
   * The root of the inflated layout, exposed only through getRoot. Because bind casts the root
   * view, the layout's top element must be a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Like every public view field below, this one is final and set once. Since bind only constructs
   * an instance after each lookup has succeeded, none of these fields is ever null for the life of
   * the binding.
   */
  @NonNull
  public final ImageView actionCreateShareLink;

  @NonNull
  public final ImageView actionDownload;

  @NonNull
  public final LinearLayout cannotDisplayContainer;

  @NonNull
  public final TextView cannotDisplayFileName;

  @NonNull
  public final TextView cannotDisplayTextView;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final LinearLayout downloadedFileContainer;

  @NonNull
  public final TextView downloadedFileName;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final FloatingActionButton fabRotateImg;

  @NonNull
  public final TextView goToDownloadedFile;

  @NonNull
  public final Button goToDownloadedFileButton;

  @NonNull
  public final PhotoView imageView;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final ViewPager2 pageViewPager;

  @NonNull
  public final LinearLayout pdfView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout shareButtonContainer;

  @NonNull
  public final Button shareFileButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The constructor is private, so bind is the only way to build an instance, which keeps every
   * field non-null. Arguments arrive in the same order as the fields are declared.
   */
  private DialogDeepBoxContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView actionCreateShareLink, @NonNull ImageView actionDownload,
      @NonNull LinearLayout cannotDisplayContainer, @NonNull TextView cannotDisplayFileName,
      @NonNull TextView cannotDisplayTextView, @NonNull Button downloadButton,
      @NonNull LinearLayout downloadedFileContainer, @NonNull TextView downloadedFileName,
      @NonNull TextView errorTextView, @NonNull TextView errorView,
      @NonNull FloatingActionButton fabRotateImg, @NonNull TextView goToDownloadedFile,
      @NonNull Button goToDownloadedFileButton, @NonNull PhotoView imageView,
      @NonNull RelativeLayout layoutHeaderContainer, @NonNull ViewPager2 pageViewPager,
      @NonNull LinearLayout pdfView, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout shareButtonContainer, @NonNull Button shareFileButton,
      @NonNull TextView titleTextView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionCreateShareLink = actionCreateShareLink;
    this.actionDownload = actionDownload;
    this.cannotDisplayContainer = cannotDisplayContainer;
    this.cannotDisplayFileName = cannotDisplayFileName;
    this.cannotDisplayTextView = cannotDisplayTextView;
    this.downloadButton = downloadButton;
    this.downloadedFileContainer = downloadedFileContainer;
    this.downloadedFileName = downloadedFileName;
    this.errorTextView = errorTextView;
    this.errorView = errorView;
    this.fabRotateImg = fabRotateImg;
    this.goToDownloadedFile = goToDownloadedFile;
    this.goToDownloadedFileButton = goToDownloadedFileButton;
    this.imageView = imageView;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.pageViewPager = pageViewPager;
    this.pdfView = pdfView;
    this.progressBar = progressBar;
    this.shareButtonContainer = shareButtonContainer;
    this.shareFileButton = shareFileButton;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same view that was handed to bind, already cast, so callers can pass it to a
   * dialog or setContentView without another cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With a null parent, LayoutInflater ignores the
   * layout_* attributes of the root element, so the caller must supply layout params when adding
   * the root somewhere.
   */
  @NonNull
  public static DialogDeepBoxContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeepBoxContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToRoot false, even when attaching is requested. The
    // parent is still passed so that the root's layout_* attributes are turned into LayoutParams
    // of the parent's type. With attachToRoot true, LayoutInflater would return the parent instead
    // of the inflated view, and bind would then search the wrong root.
    View root = inflater.inflate(R.layout.dialog_deep_box_content, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeepBoxContentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // This is a labeled block. Each failed lookup breaks out of it past the return, leaving id set
    // to the ID that was not found. Control reaches the constructor call only when all twenty-two
    // lookups succeed.
    missingId: {
      id = R.id.actionCreateShareLink;
      // findViewById searches rootView and all of its descendants, so these views may sit at any
      // depth. The result is assigned to a typed local, so a view that has this ID but a different
      // class fails with ClassCastException rather than being reported as missing.
      ImageView actionCreateShareLink = rootView.findViewById(id);
      if (actionCreateShareLink == null) {
        break missingId;
      }

      id = R.id.actionDownload;
      ImageView actionDownload = rootView.findViewById(id);
      if (actionDownload == null) {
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

      id = R.id.downloadButton;
      Button downloadButton = rootView.findViewById(id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.downloadedFileContainer;
      LinearLayout downloadedFileContainer = rootView.findViewById(id);
      if (downloadedFileContainer == null) {
        break missingId;
      }

      id = R.id.downloadedFileName;
      TextView downloadedFileName = rootView.findViewById(id);
      if (downloadedFileName == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      TextView errorTextView = rootView.findViewById(id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = rootView.findViewById(id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.fabRotateImg;
      FloatingActionButton fabRotateImg = rootView.findViewById(id);
      if (fabRotateImg == null) {
        break missingId;
      }

      id = R.id.goToDownloadedFile;
      TextView goToDownloadedFile = rootView.findViewById(id);
      if (goToDownloadedFile == null) {
        break missingId;
      }

      id = R.id.goToDownloadedFileButton;
      Button goToDownloadedFileButton = rootView.findViewById(id);
      if (goToDownloadedFileButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      PhotoView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // The ID in the layout uses an underscore while the field uses the camel-case form, so this
      // reference must follow any rename of the ID in the layout.
      id = R.id.layout_header_container;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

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
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shareButtonContainer;
      RelativeLayout shareButtonContainer = rootView.findViewById(id);
      if (shareButtonContainer == null) {
        break missingId;
      }

      id = R.id.shareFileButton;
      Button shareFileButton = rootView.findViewById(id);
      if (shareFileButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes rootView is the layout's top-level CoordinatorLayout. Binding a different
      // view, such as one of its children, throws ClassCastException even when every lookup above
      // has succeeded.
      return new DialogDeepBoxContentBinding((CoordinatorLayout) rootView, actionCreateShareLink,
          actionDownload, cannotDisplayContainer, cannotDisplayFileName, cannotDisplayTextView,
          downloadButton, downloadedFileContainer, downloadedFileName, errorTextView, errorView,
          fabRotateImg, goToDownloadedFile, goToDownloadedFileButton, imageView,
          layoutHeaderContainer, pageViewPager, pdfView, progressBar, shareButtonContainer,
          shareFileButton, titleTextView, toolbar);
    }
    // This line is reached only through a break, so id names the first absent view in lookup
    // order. For example, if actionCreateShareLink and actionDownload exist but
    // cannotDisplayContainer does not, id is R.id.cannotDisplayContainer. getResourceName then
    // yields a string of the form package:id/cannotDisplayContainer, and that string becomes the
    // end of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
