package ch.abacus.android.lib.viewmodel.recyclerview;

import android.view.View;

import ch.abacus.android.lib.viewmodel.ListItemActionListener;

/**
 * Base view/event holder for generic {@link RecyclerViewAdapter}.
 *
 * @param <Bean> data type
 */
public abstract class SimpleViewHolder<Bean> extends BasicRecyclerViewAdapter.ViewHolder<Bean, ListItemActionListener<Bean>> {

    protected final View primaryView;


    /**
     * Constructor.
     *
     * @param itemView inflated view
     * @param primaryViewId primary view id, or 0 for no distinction
     */
    protected SimpleViewHolder(View itemView, int primaryViewId) {
        super(itemView);
        // With primaryViewId 0 the whole row handles clicks; otherwise only that child does. An id
        // not found in the row makes view null and the constructor fails.
        View view = itemView;
        if (primaryViewId != 0) {
            view = itemView.findViewById(primaryViewId);  // primary (clickable, but possibly nested) view
        }
        primaryView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be absent; clicks are then ignored. getItem holds what was last
                // bound.
                if (SimpleViewHolder.this.getListener() != null) {
                    SimpleViewHolder.this.getListener().onClick(v, SimpleViewHolder.this.getItem());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long click is not consumed, so the framework's default
                // handling still runs.
                return SimpleViewHolder.this.getListener() != null && SimpleViewHolder.this.getListener().onLongClick(v, SimpleViewHolder.this.getItem());
            }
        });
    }

}
