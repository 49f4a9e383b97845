/*
 * Base recycler view holder that binds its subclass's annotated view fields once, in the
 * constructor.
 */
package ch.abacus.android.lib.viewmodel.butterknife;

import android.view.View;

import butterknife.ButterKnife;

import ch.abacus.android.lib.viewmodel.recyclerview.BasicRecyclerViewAdapter;

/**
 * Recycler view holder whose annotated view fields ButterKnife binds from the item view.
 */
public abstract class ButterKnifeViewHolder<Bean, Listener> extends BasicRecyclerViewAdapter.ViewHolder<Bean, Listener> {

    protected ButterKnifeViewHolder(View itemView) {
        super(itemView);
        // Binding runs before any subclass constructor body, so those bodies can already use the
        // bound views.
        ButterKnife.bind(this, itemView);
    }
}
