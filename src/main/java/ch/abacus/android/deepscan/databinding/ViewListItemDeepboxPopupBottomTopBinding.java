/*
 * Inflates view_list_item_deepbox_popup_bottom_top and binds its three named children plus its
 * LinearLayout root. bind checks each child for null before calling the private constructor, so an
 * instance never holds a null field.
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
 * Keeps the root twice: as the private root behind getRoot and as the public field rootView.
 */
public final class ViewListItemDeepboxPopupBottomTopBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView nameTextView;

    /**
     * The same object as root. bind assigns both from the single view it was given.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView textViewSubView;

    @NonNull
    public final ImageView thumbnailImageView;

    private ViewListItemDeepboxPopupBottomTopBinding(@NonNull LinearLayout root,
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
    public static ViewListItemDeepboxPopupBottomTopBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewListItemDeepboxPopupBottomTopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for LayoutParams here. Attaching happens afterwards if
        // attachToParent is true.
        View root = inflater.inflate(R.layout.view_list_item_deepbox_popup_bottom_top, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewListItemDeepboxPopupBottomTopBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.nameTextView;
            TextView nameTextView = rootView.findViewById(R.id.nameTextView);
            if (nameTextView != null) {
                // The cast runs only after nameTextView was found. A root that is not a
                // LinearLayout and lacks nameTextView therefore yields the missing-view
                // NullPointerException, not a ClassCastException.
                LinearLayout rootView0 = (LinearLayout) rootView;
                id = R.id.textViewSubView;
                TextView textViewSubView = rootView.findViewById(R.id.textViewSubView);
                if (textViewSubView != null) {
                    id = R.id.thumbnailImageView;
                    ImageView thumbnailImageView = rootView.findViewById(R.id.thumbnailImageView);
                    if (thumbnailImageView != null) {
                        // All three children are present at this point. Both root arguments are
                        // the same object.
                        return new ViewListItemDeepboxPopupBottomTopBinding((LinearLayout) rootView,
                                nameTextView, rootView0, textViewSubView, thumbnailImageView);
                    }
                }
            }
        }
        // id holds whichever of the three ids was being searched when the lookup came back null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
