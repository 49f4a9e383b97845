/*
 * Inflates view_loading_list_element and binds its LinearLayout root and one ProgressBar. bind
 * throws a NullPointerException naming the id if the progress bar is absent, so an instance always
 * holds both views.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

public final class ViewLoadingListElementBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    private ViewLoadingListElementBinding(@NonNull LinearLayout rootView,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLoadingListElementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLoadingListElementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_loading_list_element, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLoadingListElementBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
            // A single lookup needs no nesting. The labeled break jumps past the return, straight
            // to the throw.
            if (progressBar == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after the progress bar was found.
            return new ViewLoadingListElementBinding((LinearLayout) rootView, progressBar);
        }
        // Resolved from id rather than written as a literal, so the message follows the resource's
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
