/*
 * Wraps view_tag, whose root is itself a Material Chip, so the binding holds only that root and
 * has no child lookups.
 */
package ch.abacus.android.deepscan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.deepscan.R;

import com.google.android.material.chip.Chip;

public final class ViewTagBinding implements ViewBinding {
    @NonNull
    private final Chip rootView;

    private ViewTagBinding(@NonNull Chip rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public Chip getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewTagBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_tag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewTagBinding bind(@NonNull View rootView) {
        // With no children to look up, a null root is the only failure bind checks. The message is
        // just the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast fails with ClassCastException if the view passed in is not a Chip.
        return new ViewTagBinding((Chip) rootView);
    }
}
