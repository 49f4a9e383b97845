package ch.abacus.android.lib.viewmodel.recyclerview;

import android.view.View;

/**
 * Listener-injected view holder.
 *
 * @param <Item>     item type
 * @param <Listener> listener type
 */
public abstract class InjectedViewHolder<Item, Listener> extends BasicRecyclerViewAdapter.ViewHolder<Item, Listener> {

    /**
     * Constructor
     *
     * @param itemView inflated view
     */
    public InjectedViewHolder(View itemView) {
        super(itemView);
    }

}
