/*
 * Callback that fills a list row view with one item at its position.
 */
package ch.abacus.android.lib.viewmodel.listview;

import android.view.View;

/**
 * Shows an item in a row view.
 *
 * @param <T> item type
 */
public interface ViewMapper<T> {

    void initRowView(View rowView, T item, int position);
}
