/*
 * Base view holder for list rows that routes clicks and long clicks on one chosen view to the
 * row's ListItemActionListener, together with the clicked view and the row's current item.
 */
package ch.abacus.android.lib.viewmodel.butterknife;

import android.view.View;

import ch.abacus.android.lib.viewmodel.ListItemActionListener;

public abstract class SimpleButterKnifeViewHolder<Bean> extends
        ButterKnifeViewHolder<Bean, ListItemActionListener<Bean>> {
    protected final View primaryView;

    protected SimpleButterKnifeViewHolder(View primaryView, int primaryViewId) {
        super(primaryView);

        // Zero selects the row view itself; a non-zero id must exist below it, because the result
        // is used without a null check.
        this.primaryView = primaryViewId != 0 ? primaryView.findViewById(primaryViewId) : primaryView;

        this.primaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) getListener().onClick(v, getItem());
            }
        });
        this.primaryView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // No listener means the long click stays unconsumed.
                return getListener() != null ? getListener().onLongClick(v, getItem()) : false;
            }
        });
    }
}
