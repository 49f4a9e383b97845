/*
 * Binds the dialog_view_content layout to typed fields. The layout is a CoordinatorLayout root
 * with a toolbar and title, a progress bar, a page pager, a zoomable PhotoView, a rotate button, a
 * download button, a share container, and a panel with two texts for content that cannot be
 * displayed. inflate builds the layout and passes its root to bind, which resolves thirteen
 * children by id in a fixed order. Either every field is set or bind throws a NullPointerException
 * naming the first id it could not resolve, so code holding a binding never sees a null view.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class DialogViewContentBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is not looked up but cast from the view given to bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ProgressBar baseProgressBar;

  @NonNull
  public final LinearLayout cannotDisplayContainer;

  @NonNull
  public final TextView cannotDisplayFileName;

  @NonNull
  public final TextView cannotDisplayTextView;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final FloatingActionButton fabRotateImg;

  @NonNull
  public final RelativeLayout layoutHeaderContainer;

  @NonNull
  public final ViewPager2 pageViewPager;

  @NonNull
  public final LinearLayout pdfView;

  @NonNull
  public final RelativeLayout shareButtonContainer;

  /**
   * The field is typed as the library's PhotoView, so the view at this id must be of that class or
   * a subclass, or the lookup in bind fails.
   */
  @NonNull
  public final PhotoView thumbnailImageView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Toolbar toolbar;

  private DialogViewContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ProgressBar baseProgressBar, @NonNull LinearLayout cannotDisplayContainer,
      @NonNull TextView cannotDisplayFileName, @NonNull TextView cannotDisplayTextView,
      @NonNull Button downloadButton, @NonNull FloatingActionButton fabRotateImg,
      @NonNull RelativeLayout layoutHeaderContainer, @NonNull ViewPager2 pageViewPager,
      @NonNull LinearLayout pdfView, @NonNull RelativeLayout shareButtonContainer,
      @NonNull PhotoView thumbnailImageView, @NonNull TextView titleTextView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.baseProgressBar = baseProgressBar;
    this.cannotDisplayContainer = cannotDisplayContainer;
    this.cannotDisplayFileName = cannotDisplayFileName;
    this.cannotDisplayTextView = cannotDisplayTextView;
    this.downloadButton = downloadButton;
    this.fabRotateImg = fabRotateImg;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.pageViewPager = pageViewPager;
    this.pdfView = pdfView;
    this.shareButtonContainer = shareButtonContainer;
    this.thumbnailImageView = thumbnailImageView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogViewContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no parent to supply layout params; the caller adds getRoot
    // wherever it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogViewContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, since attachToRoot is always false; the
    // attaching is left to addView below.
    View root = inflater.inflate(R.layout.dialog_view_content, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogViewContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // findViewById returns whatever type the local is declared as, through a generic cast. A view
    // of the wrong class at an id therefore throws ClassCastException instead of reaching the null
    // check. A missing view gives null, ends the block and leaves id on that view's id, for
    // example R.id.downloadButton if every view before it was found.
    missingId: {
      id = R.id.baseProgressBar;
      ProgressBar baseProgressBar = rootView.findViewById(id);
      if (baseProgressBar == null) {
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

      id = R.id.fabRotateImg;
      FloatingActionButton fabRotateImg = rootView.findViewById(id);
      if (fabRotateImg == null) {
        break missingId;
      }

      id = R.id.layoutHeaderContainer;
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

      id = R.id.shareButtonContainer;
      RelativeLayout shareButtonContainer = rootView.findViewById(id);
      if (shareButtonContainer == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      PhotoView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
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

      // The cast to CoordinatorLayout happens only after all thirteen lookups succeed; any other
      // root type throws ClassCastException here.
      return new DialogViewContentBinding((CoordinatorLayout) rootView, baseProgressBar,
          cannotDisplayContainer, cannotDisplayFileName, cannotDisplayTextView, downloadButton,
          fabRotateImg, layoutHeaderContainer, pageViewPager, pdfView, shareButtonContainer,
          thumbnailImageView, titleTextView, toolbar);
    }
    // Reached only by a break; getResourceName turns the id into a package:type/name string for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
