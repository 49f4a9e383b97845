/*
 * Click and long-click callbacks that receive both the clicked view and its bound item.
 */
package ch.abacus.android.lib.viewmodel;

import android.view.View;

/**
 * Receives clicks on the view of an item.
 *
 * @param <Bean> item type
 */
public interface ItemActionListener<Bean> {

    void onClick(View view, Bean item);

    /**
     * @return true if the long click was consumed
     */
    boolean onLongClick(View view, Bean item);
}
