/*
 * Contract for a reusable item view holder: a recyclable flag, plus a hook for when its view is
 * released.
 */
package ch.abacus.android.lib.widget.viewmodel;

/**
 * A holder of an item view that may be reused for other items.
 */
public interface AbstractViewHolder {

    boolean isRecyclable();

    void setIsRecyclable(boolean recyclable);

    /**
     * Called when the holder's view is released for reuse.
     */
    void recycle();
}
