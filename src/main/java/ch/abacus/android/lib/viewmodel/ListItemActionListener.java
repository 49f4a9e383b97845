package ch.abacus.android.lib.viewmodel;

/**
 * Receives clicks on the row view of a list item.
 *
 * @param <Bean> item type
 */
public interface ListItemActionListener<Bean> extends ItemActionListener<Bean> {
}
