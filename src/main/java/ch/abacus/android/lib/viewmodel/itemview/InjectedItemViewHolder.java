package ch.abacus.android.lib.viewmodel.itemview;

import android.view.View;

import ch.abacus.android.lib.widget.ItemView;

/**
 * A ViewHolder supporting annotation injections.
 *
 * @param <Bean>  The type of the data bean associated with this ViewHolder
 * @param <Listener> The type of the Listener interface used with this ViewHolder. (NOTE: This has nothing to do with OnClickListeners)
 */
public abstract class InjectedItemViewHolder<Bean, Listener> extends ItemView.ViewHolder<Bean, Listener> {

	public InjectedItemViewHolder(View itemView) {
		super(itemView);
	}

}
