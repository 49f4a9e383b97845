package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.chip.Chip;

/**
 * Provides access to UI dynamically.
 */
@SuppressWarnings("unused")
public final class ViewTagSmallBinding implements ViewBinding {
    @NonNull
    private final Chip rootView;

    private ViewTagSmallBinding(@NonNull Chip rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public Chip getRoot() {
        return rootView;
    }

    /**
     * Inflates view represented by this class.
     * @param inflater The inflater.
     * @return An instance.
     */
    @NonNull
    public static ViewTagSmallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates view represented by this class.
     * @param inflater The inflater.
     * @param parent The parent view.
     * @param attachToParent True if view is attached.
     * @return An instance.
     */
    @NonNull
    public static ViewTagSmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached so the root can be cast to a Chip; passing true
        // here would return the parent instead.
        View root = inflater.inflate(R.layout.view_tag_small, parent, false);
        if (attachToParent) {
            // With attachToParent true the parent must be non-null, otherwise this throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds existing view to an instance of this class.
     * @param rootView The view.
     * @return An instance.
     */
    @NonNull
    public static ViewTagSmallBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root of view_tag_small must be a Chip; any other view type throws ClassCastException
        // here.
        return new ViewTagSmallBinding((Chip) rootView);
    }
}
