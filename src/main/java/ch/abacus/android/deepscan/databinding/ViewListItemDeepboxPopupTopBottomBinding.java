/*
 * Inflates view_list_item_deepbox_popup_top_bottom and exposes its root and three children as
 * fields. It follows the same lookup order and failure rules as the bottom_top binding, but
 * inflates a different layout resource.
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

/**
 * Like the bottom_top binding, it stores the root both privately for getRoot and publicly as
 * rootView.
 */
public final class ViewListItemDeepboxPopupTopBottomBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView nameTextView;

    /**
     * Refers to the identical LinearLayout that getRoot returns.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView textViewSubView;

    @NonNull
    public final ImageView thumbnailImageView;

    private ViewListItemDeepboxPopupTopBottomBinding(@NonNull LinearLayout root,
            @NonNull TextView nameTextView, @NonNull LinearLayout rootView,
            @NonNull TextView textViewSubView, @NonNull ImageView thumbnailImageView) {
        this.root = root;
        this.nameTextView = nameTextView;
        this.rootView = rootView;
        this.textViewSubView = textViewSubView;
        this.thumbnailImageView = thumbnailImageView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewListItemDeepboxPopupTopBottomBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewListItemDeepboxPopupTopBottomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Swapping this resource for one without the three required ids makes bind throw as soon
        // as it runs.
        View root = inflater.inflate(R.layout.view_list_item_deepbox_popup_top_bottom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewListItemDeepboxPopupTopBottomBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.nameTextView;
            TextView nameTextView = rootView.findViewById(R.id.nameTextView);
            if (nameTextView != null) {
                // Cast after the first lookup succeeds, so the order of failures is: a missing
                // nameTextView first, then a wrong root class.
                LinearLayout rootView0 = (LinearLayout) rootView;
                id = R.id.textViewSubView;
                TextView textViewSubView = rootView.findViewById(R.id.textViewSubView);
                if (textViewSubView != null) {
                    id = R.id.thumbnailImageView;
                    ImageView thumbnailImageView = rootView.findViewById(R.id.thumbnailImageView);
                    if (thumbnailImageView != null) {
                        // Reached only when textViewSubView and thumbnailImageView were both found
                        // too.
                        return new ViewListItemDeepboxPopupTopBottomBinding((LinearLayout) rootView,
                                nameTextView, rootView0, textViewSubView, thumbnailImageView);
                    }
                }
            }
        }
        // Names the first of the three ids that could not be found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
