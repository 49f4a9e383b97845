/*
 * Inflates view_list_item_grid and binds its RelativeLayout root and eleven required children,
 * which include Material card and progress indicator views. Inflation always goes through bind.
 * bind looks up each id in a fixed order and stops at the first one that is absent, throwing a
 * NullPointerException that names it. Because the constructor is private and is reached only after
 * every lookup has passed, every field of an instance is non-null.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Caches the views of one grid item so that repeated updates can skip searching the view tree.
 */
public final class ViewListItemGridBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView cancelButton;

    /**
     * Typed as the Material library's MaterialCardView, so the layout must use that class, or a
     * subclass of it, for this id.
     */
    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final ImageView errorImageView;

    @NonNull
    public final ImageView fileImageView;

    @NonNull
    public final TextView nameTextView;

    @NonNull
    public final ImageView popupImageView;

    /**
     * A Material CircularProgressIndicator rather than the framework ProgressBar used by the
     * loading-element binding, so the two are not interchangeable.
     */
    @NonNull
    public final CircularProgressIndicator progressBar;

    /**
     * Holds the view found under R.id.row, cast to LinearLayout.
     */
    @NonNull
    public final LinearLayout row;

    @NonNull
    public final LinearLayout subtitleView;

    @NonNull
    public final TextView textViewSubView;

    @NonNull
    public final ImageView thumbnailImageView;

    private ViewListItemGridBinding(@NonNull RelativeLayout rootView, @NonNull ImageView cancelButton,
            @NonNull MaterialCardView cardView, @NonNull ImageView errorImageView,
            @NonNull ImageView fileImageView, @NonNull TextView nameTextView,
            @NonNull ImageView popupImageView, @NonNull CircularProgressIndicator progressBar,
            @NonNull LinearLayout row, @NonNull LinearLayout subtitleView,
            @NonNull TextView textViewSubView, @NonNull ImageView thumbnailImageView) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.cardView = cardView;
        this.errorImageView = errorImageView;
        this.fileImageView = fileImageView;
        this.nameTextView = nameTextView;
        this.popupImageView = popupImageView;
        this.progressBar = progressBar;
        this.row = row;
        this.subtitleView = subtitleView;
        this.textViewSubView = textViewSubView;
        this.thumbnailImageView = thumbnailImageView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewListItemGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewListItemGridBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the returned view is this layout's own root and can be
        // passed to bind.
        View root = inflater.inflate(R.layout.view_list_item_grid, parent, false);
        if (attachToParent) {
            // A null parent together with attachToParent true fails here, before any binding is
            // built.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewListItemGridBinding bind(@NonNull View rootView) {
        // Set before each lookup, so on failure it carries the id whose view was missing.
        int id;
        // When a check fails, control leaves this block and falls to the throw. Success returns
        // from its innermost branch.
        missingId: {
            // Example: if cancelButton through popupImageView are found but progressBar is null,
            // id last became R.id.progressBar. The message names it, and row, subtitleView,
            // textViewSubView and thumbnailImageView are never searched.
            id = R.id.cancelButton;
            ImageView cancelButton = rootView.findViewById(R.id.cancelButton);
            if (cancelButton != null) {
                id = R.id.cardView;
                MaterialCardView cardView = rootView.findViewById(R.id.cardView);
                if (cardView != null) {
                    id = R.id.errorImageView;
                    ImageView errorImageView = rootView.findViewById(R.id.errorImageView);
                    if (errorImageView != null) {
                        id = R.id.fileImageView;
                        ImageView fileImageView = rootView.findViewById(R.id.fileImageView);
                        if (fileImageView != null) {
                            id = R.id.nameTextView;
                            TextView nameTextView = rootView.findViewById(R.id.nameTextView);
                            if (nameTextView != null) {
                                id = R.id.popupImageView;
                                ImageView popupImageView = rootView.findViewById(R.id.popupImageView);
                                if (popupImageView != null) {
                                    id = R.id.progressBar;
                                    // A view with this id of another class fails with
                                    // ClassCastException here instead of the missing-view message.
                                    CircularProgressIndicator progressBar = rootView.findViewById(R.id.progressBar);
                                    if (progressBar != null) {
                                        id = R.id.row;
                                        LinearLayout row = rootView.findViewById(R.id.row);
                                        if (row != null) {
                                            id = R.id.subtitleView;
                                            LinearLayout subtitleView = rootView.findViewById(R.id.subtitleView);
                                            if (subtitleView != null) {
                                                id = R.id.textViewSubView;
                                                TextView textViewSubView = rootView.findViewById(R.id.textViewSubView);
                                                if (textViewSubView != null) {
                                                    id = R.id.thumbnailImageView;
                                                    ImageView thumbnailImageView = rootView.findViewById(R.id.thumbnailImageView);
                                                    if (thumbnailImageView != null) {
                                                        // The RelativeLayout cast comes after all eleven
                                                        // checks, so a wrongly typed root is detected last.
                                                        return new ViewListItemGridBinding((RelativeLayout) rootView,
                                                                cancelButton, cardView, errorImageView, fileImageView, nameTextView,
                                                                popupImageView, progressBar, row, subtitleView, textViewSubView, thumbnailImageView);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reports only the first missing id, because the lookups after it never ran.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
