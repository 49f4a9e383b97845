/*
 * Inflates view_list_item_move and binds its RelativeLayout root and seven required children,
 * including a Material ChipGroup. The inflate overloads feed into bind, which searches for each id
 * in a fixed order and calls the private constructor only when none of them is null. Otherwise it
 * throws a NullPointerException naming the first absent id.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.chip.ChipGroup;

/**
 * Every reference is final and non-null once constructed, so it can be kept alongside the item
 * view and reused.
 */
public final class ViewListItemMoveBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout buttonLayout;

    @NonNull
    public final ImageView checkImageView;

    @NonNull
    public final TextView nameTextView;

    @NonNull
    public final ImageView popupImageView;

    @NonNull
    public final TextView subTitleTextView;

    /**
     * A Material ChipGroup. The layout must declare that class, or a subclass, under this id.
     */
    @NonNull
    public final ChipGroup tagsGroupView;

    @NonNull
    public final ImageView thumbnailImageView;

    private ViewListItemMoveBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout buttonLayout, @NonNull ImageView checkImageView,
            @NonNull TextView nameTextView, @NonNull ImageView popupImageView,
            @NonNull TextView subTitleTextView, @NonNull ChipGroup tagsGroupView,
            @NonNull ImageView thumbnailImageView) {
        this.rootView = rootView;
        this.buttonLayout = buttonLayout;
        this.checkImageView = checkImageView;
        this.nameTextView = nameTextView;
        this.popupImageView = popupImageView;
        this.subTitleTextView = subTitleTextView;
        this.tagsGroupView = tagsGroupView;
        this.thumbnailImageView = thumbnailImageView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewListItemMoveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewListItemMoveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so the root can be handed to bind directly.
        View root = inflater.inflate(R.layout.view_list_item_move, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null or addView throws.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewListItemMoveBinding bind(@NonNull View rootView) {
        // Tracks the id being searched, so the throw below names the one that was missing.
        int id;
        missingId: {
            // Example: with buttonLayout and checkImageView found but nameTextView absent, id ends
            // as R.id.nameTextView and the remaining four lookups are skipped.
            id = R.id.buttonLayout;
            RelativeLayout buttonLayout = rootView.findViewById(R.id.buttonLayout);
            if (buttonLayout != null) {
                id = R.id.checkImageView;
                ImageView checkImageView = rootView.findViewById(R.id.checkImageView);
                if (checkImageView != null) {
                    id = R.id.nameTextView;
                    TextView nameTextView = rootView.findViewById(R.id.nameTextView);
                    if (nameTextView != null) {
                        id = R.id.popupImageView;
                        ImageView popupImageView = rootView.findViewById(R.id.popupImageView);
                        if (popupImageView != null) {
                            id = R.id.subTitleTextView;
                            TextView subTitleTextView = rootView.findViewById(R.id.subTitleTextView);
                            if (subTitleTextView != null) {
                                id = R.id.tagsGroupView;
                                // Fails with ClassCastException if the view under this id is not a
                                // ChipGroup.
                                ChipGroup tagsGroupView = rootView.findViewById(R.id.tagsGroupView);
                                if (tagsGroupView != null) {
                                    id = R.id.thumbnailImageView;
                                    ImageView thumbnailImageView = rootView.findViewById(R.id.thumbnailImageView);
                                    if (thumbnailImageView != null) {
                                        // Reached only after all seven children were found. The
                                        // root is then cast to RelativeLayout.
                                        return new ViewListItemMoveBinding((RelativeLayout) rootView,
                                                buttonLayout, checkImageView, nameTextView, popupImageView, subTitleTextView,
                                                tagsGroupView, thumbnailImageView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the resource name of the missing id for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
