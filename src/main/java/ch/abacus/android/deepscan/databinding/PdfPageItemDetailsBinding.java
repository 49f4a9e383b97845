/*
 * Binds the pdf_page_item_details layout, whose root is itself the only bound view, a PhotoView.
 * bind casts the root instead of searching for children, so the rootView and pageImgView fields
 * hold the same object.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.github.chrisbanes.photoview.PhotoView;

public final class PdfPageItemDetailsBinding implements ViewBinding {
  @NonNull
  private final PhotoView rootView;

  @NonNull
  public final PhotoView pageImgView;

  private PdfPageItemDetailsBinding(@NonNull PhotoView rootView, @NonNull PhotoView pageImgView) {
    this.rootView = rootView;
    this.pageImgView = pageImgView;
  }

  @Override
  @NonNull
  public PhotoView getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfPageItemDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfPageItemDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdf_page_item_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfPageItemDetailsBinding bind(@NonNull View rootView) {
    // Without this check, a null root would pass the casts below, because casting null succeeds,
    // and would yield a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any view that is not a PhotoView throws ClassCastException here.
    PhotoView pageImgView = (PhotoView) rootView;

    return new PdfPageItemDetailsBinding((PhotoView) rootView, pageImgView);
  }
}
