/*
 * Binds the pdf_page_item layout, a LinearLayout root with a card and a page image, to typed
 * fields, either by inflating it or from an existing root passed to bind. bind throws a
 * NullPointerException naming the first of its two ids that it cannot find.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class PdfPageItemBinding implements ViewBinding {
  /**
   * Returned by getRoot and cast from the view passed to bind; a root that is not a LinearLayout
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pageImgView;

  @NonNull
  public final CardView thumbnailCardView;

  private PdfPageItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView pageImgView,
      @NonNull CardView thumbnailCardView) {
    this.rootView = rootView;
    this.pageImgView = pageImgView;
    this.thumbnailCardView = thumbnailCardView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfPageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; attaching, when requested, is done below with addView,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.pdf_page_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfPageItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // pageImgView is checked before thumbnailCardView, so if both are absent the message names
    // pageImgView.
    missingId: {
      id = R.id.pageImgView;
      ImageView pageImgView = rootView.findViewById(id);
      if (pageImgView == null) {
        break missingId;
      }

      id = R.id.thumbnailCardView;
      CardView thumbnailCardView = rootView.findViewById(id);
      if (thumbnailCardView == null) {
        break missingId;
      }

      return new PdfPageItemBinding((LinearLayout) rootView, pageImgView, thumbnailCardView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
