/*
 * Helpers for RecyclerView adapters: comparing elements through an optional comparator, turning
 * the difference between an old and a new list into item range notifications, and scrolling to an
 * element. emitChangeEvents walks the old list and searches for each old element forward in the
 * new list, starting where the last match ended. It reports removals and insertions before each
 * match, then follows the run of pairs that keep matching, reporting changes. The two scroll
 * helpers post to the view's queue, expand the element's group if asked, and then post a second
 * message that scrolls.
 */
package ch.abacus.android.lib.viewmodel;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;

import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class AdapterUtils {
    private static final String TAG = AdapterUtils.class.getName();

    /**
     * Without a comparator only equality is tested: equal elements give 0 and any other pair gives
     * -1, so the result says "same or not" but implies no order.
     */
    public static <E> int compare(Comparator<E> comparator, E e1, E e2) {
        if (comparator != null) {
            return comparator.compare(e1, e2);
        }
        return Objects.nullSafeEquals(e1, e2) ? 0 : -1;
    }

    public static <E> boolean equals(Comparator<E> comparator, E e1, E e2) {
        return compare(comparator, e1, e2) == 0;
    }

    /**
     * @param oldList the old data set
     * @param newList the new data set
     * @param comparator a comparator that is used to test whether two elements in the old and the new list are the same
     * @param contentComparator may be null. If not null, it is used to test whether two equal elements (according to the
     * {@code comparator}) also show the same content
     */
    public static <E> void emitChangeEvents(List<E> oldList, List<E> newList, Comparator<E> comparator,
                                            Comparator<E> contentComparator, AdapterChangeCallbacks cb) {

        // offset is adapter position minus old-list index after the events emitted so far. Trace
        // for old [A,B,C], new [B,D,C], equality only: A has no match; B matches new 0, giving
        // remove(0,1) and changed(0,1); C matches new 2, giving insert(1,1) and changed(2,1).
        int offset = 0;
        int minSize = Math.min(oldList.size(), newList.size());

        // If either list is empty, only the tail step below runs, inserting or removing everything
        // at once.
        if (minSize > 0) {
            // Adapter position up to which the adapter already mirrors the new list.
            int displaced = 0;
            // New-list index where the next search starts, so new elements already matched are
            // never matched again.
            int low = 0;
            int high;
            ListIterator<E> oldIt = oldList.listIterator(0);
            ListIterator<E> newIt;
            while (oldIt.hasNext()) {
                E oldObj = oldIt.next();

                // Linear search on each outer step, so many unmatched elements make the whole walk
                // quadratic.
                newIt = newList.listIterator(low);
                E newObj = null;
                high = -1;
                while (newIt.hasNext()) {
                    E o = newIt.next();
                    if (equals(comparator, oldObj, o)) {
                        high = newIt.previousIndex();
                        newObj = o;
                        break;
                    }
                }
                // An old element with no match is not removed here; it falls inside the removed
                // range when a later old element matches, or in the final removal after the loop.
                if (high >= 0) {
                    int oldIdx = oldIt.previousIndex() + offset;
                    // Old elements between the aligned part and this match have no partner in the
                    // rest of the new list, so they are removed.
                    if (oldIdx > displaced) {
                        int count = oldIdx - displaced;
                        cb.notifyItemRangeRemoved(displaced, count);
                        offset -= count;
                        oldIdx -= count;
                    }

                    // high is a new-list index, but it can be compared with the adapter position
                    // displaced because the adapter up to displaced mirrors the new list.
                    if (high > displaced) {
                        int count = high - displaced;
                        cb.notifyItemRangeInserted(displaced, count);
                        offset += count;
                        oldIdx += count;
                    }

                    if (contentComparator != null && !equals(contentComparator, oldObj, newObj)) {
                        // The adapter position of the matched item is computed after the removals
                        // and insertions above have moved offset.
                        cb.notifyItemRangeChanged(oldIt.previousIndex() + offset, 1);
                    }

                    // Continues pairwise while consecutive elements still match, avoiding a search
                    // for each one.
                    while (oldIt.hasNext() && newIt.hasNext()) {
                        oldObj = oldIt.next();
                        newObj = newIt.next();

                        if (!equals(comparator, oldObj, newObj)) {
                            // set iterator one step back
                            oldIt.previous();
                            newIt.previous();
                            break;
                        }

                        if (contentComparator != null && !equals(contentComparator, oldObj, newObj)) {
                            cb.notifyItemRangeChanged(oldIt.previousIndex() + offset, 1);
                        }
                    }
                    low = newIt.nextIndex();

                    displaced = oldIt.nextIndex() + offset;
                    // Without a content comparator every item in the matched run, from oldIdx up
                    // to displaced, is reported changed.
                    if (contentComparator == null && displaced > oldIdx) {
                        // objects in this range are not comparable, so consider them
                        // all to be changed
                        cb.notifyItemRangeChanged(oldIdx, displaced - oldIdx);
                    }

                }
            }

            // Old elements after the last matched run are removed here.
            int oldIdx = oldIt.nextIndex() + offset;
            if (oldIdx > displaced) {
                int count = oldIdx - displaced;
                cb.notifyItemRangeRemoved(displaced, count);
                offset -= count;
            }
        }

        // check if there are new elements at the end
        int displaced = oldList.size() + offset;
        // A positive diff means new elements remain after the aligned part; for an empty new list
        // and three old items, diff is -3 and the range 0..2 is removed.
        int diff = newList.size() - displaced;
        if (diff > 0) {
            cb.notifyItemRangeInserted(displaced, diff);
        } else if (diff < 0) {
            cb.notifyItemRangeRemoved(displaced + diff, -diff);
        }
    }

    public static <E, G> void scrollToElement(
            final RecyclerView recyclerView,
            final RecyclerViewAdapter<E, G> adapter,
            final E element, final boolean expandGroup, final boolean scrollAnimated
    ) {
        // Posting defers the lookup until pending layout and adapter updates on the view's thread
        // have run.
        recyclerView.post(new Runnable( ) {
            @Override
            public void run( ) {
                RecyclerView.Adapter a1 = recyclerView.getAdapter();
                // Identity check: if the view now holds another adapter or none, the scroll is
                // dropped and only an error is logged.
                if (adapter == a1) {
                    // the elementIndex is a flat index and the scrollToPosition needs an adapter index
                    final int elementIndex = adapter.findElementIndex(element);

                    if (elementIndex >= 0) {
                        // Expanding a group shifts adapter positions, so the scroll target is
                        // computed later in a second posted message.
                        if (expandGroup) {
                            int groupIdx = adapter.getGroupIndexOfElementIndex(elementIndex);
                            if (groupIdx >= 0) {
                                adapter.setGroupVisible(groupIdx, true);
                            }
                        }

                        // scroll in a separate message of the view's handler
                        recyclerView.getHandler().post(new Runnable( ) {
                            @Override
                            public void run( ) {
                                // Mapped only now, after the group expansion has been applied to
                                // the adapter.
                                final int adapterIndex = adapter.getAdapterPositionOfElement(elementIndex);
                                if (adapterIndex >= 0) {
                                    // scroll to the adapter index
                                    if (scrollAnimated) {
                                        recyclerView.smoothScrollToPosition(adapterIndex);
                                    } else {
                                        recyclerView.scrollToPosition(adapterIndex);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Log.e(TAG, "invalid or detached adapter: " + adapter.getClass( ).getName( ));
                }
            }
        });
    }

    /**
     * Same flow as scrollToElement, except that the element index comes from findElementIndex with
     * the matcher.
     */
    public static <E, G> void scrollToFirstMatching(
            final RecyclerView recyclerView,
            final RecyclerViewAdapter<E, G> adapter,
            final Visitor<E> matcher, final boolean expandGroup, final boolean scrollAnimated
    ) {
        recyclerView.post(new Runnable( ) {
            @Override
            public void run( ) {
                RecyclerView.Adapter a1 = recyclerView.getAdapter();
                if (adapter == a1) {
                    final int elementIndex = adapter.findElementIndex(matcher);
                    if (elementIndex >= 0) {
                        if (expandGroup) {
                            int groupIdx = adapter.getGroupIndexOfElementIndex(elementIndex);
                            if (groupIdx >= 0) {
                                adapter.setGroupVisible(groupIdx, true);
                            }
                        }

                        // scroll in a separate message of the view's handler
                        recyclerView.getHandler().post(new Runnable( ) {
                            @Override
                            public void run( ) {
                                final int adapterIndex = adapter.getAdapterPositionOfElement(elementIndex);
                                if (adapterIndex >= 0) {
                                    // scroll to the adapter index
                                    if (scrollAnimated) {
                                        recyclerView.smoothScrollToPosition(adapterIndex);
                                    } else {
                                        recyclerView.scrollToPosition(adapterIndex);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Log.e(TAG, "invalid or detached adapter: " + adapter.getClass( ).getName( ));
                }
            }
        });
    }
}
