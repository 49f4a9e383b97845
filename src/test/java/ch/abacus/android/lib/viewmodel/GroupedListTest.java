/*
 * Checks GroupedList, which puts a header row before each group of sorted elements and maps
 * between element indices, group indices and adapter positions. Hiding a group or replacing the
 * elements reports the change through AdapterChangeCallbacks. Replay applies those range events to
 * a copy of the old rows and then compares the result with the new rows. That only passes when the
 * events describe the difference exactly, in size and in order.
 */
package ch.abacus.android.lib.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The grouped list behind the recycler view adapters: headers, hidden groups and change events.
 */
public class GroupedListTest {

    /**
     * Natural string order serves both as the element order and as the group order.
     */
    private static final Comparator<String> BY_VALUE = String::compareTo;

    private static GroupedList<String, String> byFirstLetter(String... elements) {
        // The elements are copied into a fresh ArrayList. Each element's first letter is its group
        // key, so an empty string would throw here.
        return GroupedList.create(new ArrayList<>(Arrays.asList(elements)),
                (element, position, group) -> element.substring(0, 1), BY_VALUE, BY_VALUE);
    }

    /**
     * Reads every position, giving headers and elements in adapter order.
     */
    private static List<Object> items(GroupedList<String, String> list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            items.add(list.getItem(i));
        }
        return items;
    }

    /** Applies the change events to a copy of the old items; changed and new slots become null. */
    private static class Replay implements AdapterChangeCallbacks {
        final List<Object> items;

        Replay(List<Object> items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                // Inserting at the same index again and again keeps the new null slots together as
                // one block starting at positionStart.
                items.add(positionStart, null);
            }
        }

        @Override
        public void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                // Removing at the same start index itemCount times deletes one contiguous block.
                items.remove(positionStart);
            }
        }

        @Override
        public void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                items.set(positionStart + i, null);
            }
        }

        void assertMatches(List<Object> expected) {
            assertEquals(expected.size(), items.size());
            for (int i = 0; i < items.size(); i++) {
                // Null slots are rows that were inserted or changed, whose new content the events
                // do not carry, so only untouched rows are compared; the sizes must always match.
                if (items.get(i) != null) {
                    assertEquals(expected.get(i), items.get(i));
                }
            }
        }
    }

    @Test
    public void groupsGetHeadersAndHideWithEvents() {
        GroupedList<String, String> list = byFirstLetter("apple", "avocado", "banana", "cherry", "cranberry");
        assertEquals(Arrays.asList("a", "apple", "avocado", "b", "banana", "c", "cherry", "cranberry"), items(list));
        // Position 3 is the "b" header, after "a", "apple" and "avocado".
        assertEquals(GroupedList.ItemType.HEADER, list.asList().get(3).type);
        // Element 3 is "cherry", which belongs to group 2, the "c" group.
        assertEquals(2, list.getGroupIndexOfElementIndex(3));

        Replay replay = new Replay(items(list));
        // Hiding group 0 keeps its "a" header but takes out its two element rows.
        list.setGroupVisible(0, false, replay);
        List<Object> expected = Arrays.asList("a", "b", "banana", "c", "cherry", "cranberry");
        assertEquals(expected, items(list));
        replay.assertMatches(expected);
        assertNull(list.isGroupVisible(0));
        // "apple" is hidden, so it has no position; "banana" is now at 2 after "a" and "b", and
        // "cherry" is at 4.
        assertEquals(-1, list.getAdapterPositionOfElement(0));
        assertEquals(2, list.getAdapterPositionOfElement(2));
        assertEquals(4, list.getAdapterPositionOfElement(3));
    }

    @Test
    public void newContentKeepsHiddenGroupsAndReportsTheDifference() {
        GroupedList<String, String> list = byFirstLetter("apple", "avocado", "banana", "cherry", "cranberry");
        // The "c" group is hidden before the content changes.
        list.setGroupVisible(2, false, new Replay(items(list)));

        Replay replay = new Replay(items(list));
        // avocado, banana and cranberry go, while blueberry and date come. "c" stays hidden, so
        // only its header remains, and a new "d" group appears with its header.
        list.setElements(new ArrayList<>(Arrays.asList("apple", "blueberry", "cherry", "date")), replay);
        List<Object> expected = Arrays.asList("a", "apple", "b", "blueberry", "c", "d", "date");
        assertEquals(expected, items(list));
        replay.assertMatches(expected);
    }
}
