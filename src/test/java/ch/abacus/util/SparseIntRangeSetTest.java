/*
 * Tests SparseIntRangeSet, which holds ints as sorted, disjoint ranges. Insert and delete merge
 * and split those ranges, and ordinals number the values in ascending order. Cursors are created
 * by and registered with the set and step through values and ranges. The cursor tests also show
 * that any change to the set, through insert or the iterator's remove, sends its cursors back to
 * the start.
 */
package ch.abacus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Range sets: merging, splitting, ordinals and cursors.
 */
public class SparseIntRangeSetTest {

    /**
     * Copies the ranges in iteration order, lowest first, so they can be compared as a list.
     */
    private static List<IntRange> ranges(SparseIntRangeSet set) {
        return new ArrayList<>(set);
    }

    @Test
    public void insertMergesAndRemoveSplitsRanges() {
        SparseIntRangeSet set = new SparseIntRangeSet();
        set.insert(1);
        set.insert(3, 5);
        set.insert(9, 10);
        set.insert(12);
        assertEquals(Arrays.asList(new IntRange(1, 1), new IntRange(3, 5), new IntRange(9, 10), new IntRange(12, 12)), ranges(set));

        // 2 joins [1] and [3, 5]; [6, 11] swallows the gap up to 12
        set.insert(2);
        set.insert(6, 11);
        assertEquals(Arrays.asList(new IntRange(1, 12)), ranges(set));
        assertEquals(12, set.setSize());

        // remove returns how many values it took out: 4, 5 and 6, so 3.
        assertEquals(3, set.remove(4, 6));
        set.delete(1);
        assertEquals(Arrays.asList(new IntRange(2, 3), new IntRange(7, 12)), ranges(set));
        assertEquals(8, set.setSize());
        // size counts ranges and setSize counts values: 2 + 6 = 8.
        assertEquals(2, set.size());
        assertTrue(set.contains(new IntRange(8, 10)));
        // [3, 7] is not contained because 4 to 6 are gone.
        assertFalse(set.contains(new IntRange(3, 7)));
        assertFalse(set.contains(5));
    }

    @Test
    public void ordinalsAndCursorsFollowTheValues() {
        SparseIntRangeSet set = new SparseIntRangeSet();
        set.insert(3, 5);
        set.insert(10, 11);
        // values 3 4 5 10 11 have ordinals 0..4
        assertEquals(3, set.ordinalOfValue(10));
        assertEquals(-1, set.ordinalOfValue(6));
        // For 7, the largest value not above it is 5, at ordinal 2; nothing in the set is at or
        // below 2, hence -1.
        assertEquals(2, set.ordinalOfLowerBound(7));
        assertEquals(-1, set.ordinalOfLowerBound(2));
        assertEquals(11, set.valueAtOrdinal(4));
        // Ordinal 5 is past the last value, so the result is -1.
        assertEquals(-1, set.valueAtOrdinal(5));

        SparseIntRangeSet.SetCursor cursor = set.createCursor();
        assertTrue(cursor.moveToPosition(4));
        assertEquals(11, cursor.getValue());
        assertTrue(cursor.moveToPosition(1));
        assertEquals(4, cursor.getValue());
        // complementary ordinal 4 (the fifth value not in the set: 0 1 2 6 [7]) lies after the
        // first range, so 3 values of the set precede it
        assertEquals(3, cursor.moveToComplementaryOrdinal(0, 4));

        // a change invalidates the cursor back to the start
        set.insert(0);
        assertEquals(0, cursor.getValue());
        set.releaseCursor(cursor);
        assertFalse(set.getCursors().contains(cursor));
    }

    @Test
    public void cursorsFollowIteratorRemovalAndReturnFromPastTheEnd() {
        SparseIntRangeSet set = new SparseIntRangeSet();
        set.insert(3, 5);
        set.insert(10, 11);
        SparseIntRangeSet.SetCursor cursor = set.createCursor();
        assertTrue(cursor.moveToNextRange());
        assertTrue(cursor.moveToNextRange()); // past the end
        // Even from past the end, moveToPosition still reaches ordinal 1, value 4.
        assertTrue(cursor.moveToPosition(1));
        assertEquals(4, cursor.getValue());

        Iterator<IntRange> iterator = set.iterator();
        iterator.next();
        iterator.remove(); // [3, 5]
        // Removing [3, 5] through the iterator resets the cursor, whose first value is now 10.
        assertEquals(10, cursor.getValue());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rangesThatDoNotTouchDoNotMerge() {
        IntRange range = new IntRange(1, 3);
        // [1, 3] and [5, 6] leave 4 between them, so they do not touch and can't merge.
        IntRange.merge(range, range, new IntRange(5, 6));
    }
}
