/*
 * Sink for positional insert, remove and change notifications, each given as a start index and an
 * item count.
 */
package ch.abacus.android.lib.viewmodel;

/**
 * Receives the structural changes of a list (as RecyclerView.Adapter does).
 */
public interface AdapterChangeCallbacks {

    void notifyItemRangeInserted(int positionStart, int itemCount);

    void notifyItemRangeRemoved(int positionStart, int itemCount);

    void notifyItemRangeChanged(int positionStart, int itemCount);
}
