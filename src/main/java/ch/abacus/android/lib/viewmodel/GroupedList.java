/*
 * Flattens a list of elements into a virtual list in which each group contributes a header slot
 * followed by its elements, and tracks which slots are hidden. Groups are held as a sparse array
 * from the element index where a group begins to its key. The absolute slot of group g's header is
 * its start index plus g, and an element's slot is its index plus the number of headers at or
 * before it. Hidden slots are kept as absolute positions in a range set, so the visible size is
 * elements plus headers minus hidden slots, and cursors map visible positions back to header or
 * element indices. Replacing content builds a second instance, diffs the two flattened views to
 * emit notifications, then adopts the new data with hidden groups carried over.
 */
package ch.abacus.android.lib.viewmodel;

import androidx.collection.SparseArrayCompat;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.SparseArrayUtils;
import ch.abacus.util.BasicCursor;
import ch.abacus.util.BasicTraversable;
import ch.abacus.util.SparseIntRangeSet;

import java.io.Closeable;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Cursors register themselves with the base class when built, and every mutator here ends by
 * calling invalidateCursors, because a cursor skips recomputation when asked again for the
 * position it already holds.
 */
public class GroupedList<Element, GroupKey> extends BasicTraversable<GroupedList<Element, GroupKey>.ListCursor> implements Closeable {

    private static final boolean DEBUG = false;
    private static final boolean LOG = DEBUG;

    /**
     * Shared cursor behind asList().get, getItem and getGroupIndexOfPosition; each lookup
     * overwrites its fields, so results must be copied out before the next lookup.
     */
    private GroupedList<Element, GroupKey>.ListCursor listCursor = new ListCursor();
    private List<Element> elements;
    /**
     * Keys ascend; elements before the first key have no header and belong to no group.
     */
    private SparseArrayCompat<GroupKey> groups;
    /**
     * Holds absolute positions, headers included; the methods here only ever add element slots,
     * since their ranges begin one past each header.
     */
    private SparseIntRangeSet invisiblePositions = new SparseIntRangeSet();
    /**
     * Kept null instead of empty, so create can skip it when nothing is remembered.
     */
    private Map<GroupKey, Boolean> defaultVisibilities = null;

    private GroupKeyAdapter<GroupKey, Element> groupKeyAdapter;
    /**
     * Decides whether two elements are the same item, both in diffing and in findElementIndex.
     */
    private final Comparator<Element> identityComparator;
    /**
     * May be null, in which case diffing never treats an element as unchanged.
     */
    private final Comparator<Element> valueComparator;

    /**
     * Groups the elements with the adapter and wraps them; the result starts with no hidden slots.
     */
    public static <Element, GroupKey> GroupedList<Element, GroupKey> create(List<Element> elements,
                                                                            GroupKeyAdapter<GroupKey, Element> groupKeyAdapter,
                                                                            Comparator<Element> identityComparator, Comparator<Element> valueComparator) {
        SparseArrayCompat<GroupKey> groups = new SparseArrayCompat<>();
        createGroups(groups, elements, groupKeyAdapter);
        return new GroupedList<>(elements, groups, groupKeyAdapter, identityComparator, valueComparator);
    }

    /**
     * Keeps the given lists without copying them; a null group array becomes empty, so every
     * element then shows without a header.
     */
    public GroupedList(List<Element> elements, SparseArrayCompat<GroupKey> groups, GroupKeyAdapter<GroupKey, Element> groupKeyAdapter, Comparator<Element> identityComparator, Comparator<Element> valueComparator) {
        this.elements = elements;
        this.groups = groups == null ? new SparseArrayCompat<>() : groups;
        this.groupKeyAdapter = groupKeyAdapter;
        this.identityComparator = identityComparator;
        this.valueComparator = valueComparator;
    }

    public GroupKeyAdapter<GroupKey, Element> getGroupKeyAdapter() {
        return groupKeyAdapter;
    }

    /**
     * Regroups the current elements through setElements, so the callbacks receive the regrouping
     * as a diff.
     */
    public void setGroupKeyAdapter(GroupKeyAdapter<GroupKey, Element> groupKeyAdapter, AdapterChangeCallbacks adapterChangeCallbacks) {
        this.groupKeyAdapter = groupKeyAdapter;
        setElements(elements, adapterChangeCallbacks);
    }

    public Comparator<Element> getIdentityComparator() {
        return identityComparator;
    }

    public Comparator<Element> getValueComparator() {
        return valueComparator;
    }

    /**
     * Live view of the visible slots: get returns a fresh VirtualItem copied from the shared
     * cursor, while each iterator moves a cursor of its own.
     */
    public List<VirtualItem> asList() {
        return new AbstractList<VirtualItem>() {

            @Override
            public VirtualItem get(int location) {
                if (!listCursor.moveToPosition(location))
                    throw new NoSuchElementException();

                VirtualItem item = new VirtualItem();
                item.group = listCursor.group;
                item.type = listCursor.type;
                item.index = listCursor.index;

                return item;
            }

            @Override
            public ListIterator<VirtualItem> listIterator(int location) {
                return new TypedItemListIterator(location);
            }

            public Iterator<VirtualItem> iterator() {
                return new TypedItemListIterator(0);
            }

            @Override
            public int size() {
                return GroupedList.this.size();
            }
        };
    }

    /**
     * Builds a replacement that keeps the hidden groups and remembered defaults, then swaps it in
     * through set.
     */
    public void setElements(List<Element> elements, AdapterChangeCallbacks adapterChangeCallbacks) {
        set(create(elements, groupKeyAdapter), adapterChangeCallbacks);
    }

    /**
     * Builds a list with this instance's comparators and hides in it the groups hidden here plus
     * the groups whose remembered default is false. Keys are matched by equals, so a hidden key
     * that no longer exists has no effect.
     */
    public GroupedList<Element, GroupKey> create(List<Element> elements, GroupKeyAdapter<GroupKey, Element> groupKeyAdapter) {
        GroupedList<Element, GroupKey> groupedList = create(elements, groupKeyAdapter, identityComparator, valueComparator);

        // Groups with no visible element, empty groups included, are counted as hidden.
        ArrayList<GroupKey> groupsToHide = getInvisibleGroups();
        if(defaultVisibilities != null) {
            for (Map.Entry<GroupKey, Boolean> entry : defaultVisibilities.entrySet())
                if (entry.getValue() != null && !entry.getValue())
                    groupsToHide.add(entry.getKey());
        }

        // No callbacks here: the new list is not shown yet, and set reports the difference when it
        // is swapped in.
        groupedList.setInvisibleGroups(groupsToHide, null);
        return groupedList;
    }

    /**
     * Changes must be emitted before the fields are replaced, because applyChanges reads the old
     * and new lists side by side. Its value comparator also writes old instances into the new
     * list, so unchanged entries keep their identity.
     */
    public void set(GroupedList<Element, GroupKey> groupedList, AdapterChangeCallbacks adapterChangeCallbacks) {
        if (adapterChangeCallbacks != null)
            applyChanges(this, groupedList, identityComparator, valueComparator, adapterChangeCallbacks);

        elements = groupedList.elements;
        groups = groupedList.groups;

        // Fills this instance's existing set object rather than replacing the field; the set
        // cursors used here were created from that object.
        invisiblePositions.moveDataFrom(groupedList.invisiblePositions);

        // Cursors may still hold lookups into the old content.
        invalidateCursors();
    }

    /**
     * Sets the default visibility of this group. The group will remember the given visibility state and apply it as a
     * default when new content is being applied.
     *
     * Note that this will NOT apply the visibility state to the
     * group immediately. Once new content is applied, this will be remembered, too.
     *
     * This will not notify the adapterChangeCallbacks. So be aware that the list might be out of sync.
     *
     * @param groupKey the group key
     * @param visible the visibility
     */
    public void setDefaultGroupVisibility(GroupKey groupKey, Boolean visible) {
        // A null value clears the remembered entry, and the map is dropped once it is empty.
        if (visible != null) {
            if (defaultVisibilities == null)
                defaultVisibilities = new HashMap<>();

            defaultVisibilities.put(groupKey, visible);
        }
        else if (defaultVisibilities != null) {
            defaultVisibilities.remove(groupKey);
            if (defaultVisibilities.isEmpty())
                defaultVisibilities = null;
        }
    }

    /**
     * A group is reported when isGroupVisible is not TRUE, which covers empty groups and groups
     * whose elements are all hidden.
     */
    public ArrayList<GroupKey> getInvisibleGroups() {
        ArrayList<GroupKey> result = new ArrayList<>();
        if(groups != null) {
            for (int g = 0; g < groups.size(); g++) {
                // isGroupVisible returns either null or an autoboxed true, which is the
                // Boolean.TRUE constant, so the identity test is enough.
                if (isGroupVisible(g) != Boolean.TRUE)
                    result.add(groups.valueAt(g));
            }
        }

        return result;
    }

    /**
     * Sets the visibility state of a list of groups.
     * @param invisibleGroups array containing invisible groups. If a group is not in this array, it is set visible.
     * @param adapterChangeCallbacks callbacks for change events.
     */
    public void setInvisibleGroups(ArrayList<GroupKey> invisibleGroups, AdapterChangeCallbacks adapterChangeCallbacks) {
        // One set cursor serves all groups and is released after the loop.
        SparseIntRangeSet.SetCursor invisiblePositionsCursor = invisiblePositions.createCursor();

        for(int g = 0; g < groups.size(); g++) {
            boolean visible = !invisibleGroups.contains(groups.valueAt(g));

            /* Convert to absolute positions in this Adapter as they appear in the visibility array. */
            int start = groups.keyAt(g);
            int end = (g + 1) < groups.size() ? groups.keyAt(g + 1) : elements.size();
            // Shifts element indices to absolute slots by the g+1 headers up to this group. With
            // groups at element indices 0 and 3 and five elements, group 1 covers slots 5 to 7,
            // exclusive.
            start += (g + 1);
            end += (g + 1);

            /* Let's compute the virtualPosition where we will insert the items. */
            int virtualPosition = start;

            /* Relative correction if prior elements have been deleted. */
            virtualPosition -= invisiblePositionsCursor.moveToComplementaryOrdinal(0, start - 1);

            // virtualPosition is the visible position at which the next change in this group is
            // reported.
            for (int i = start; i < end; i++) {
                boolean currentlyVisible = !invisiblePositions.contains(i);
                // size() already reflects the changes made earlier in this loop, so the allowed
                // upper bound moves as slots are shown or hidden.
                if(virtualPosition < 0 || virtualPosition > size())
                    throw new IllegalStateException("virtualPosition (" + virtualPosition + ") out of range [0, " + size() + "]");

                if (currentlyVisible != visible) {
                    if (visible) {
                        invisiblePositions.delete(i);

                        if(adapterChangeCallbacks != null)
                            adapterChangeCallbacks.notifyItemRangeInserted(virtualPosition, 1);

                        // Only a shown slot moves the position forward; the slot after it comes
                        // next.
                        virtualPosition += 1;
                    }
                    else {
                        // After a removal, the later slots shift down into the same visible
                        // position, so the position stays.
                        invisiblePositions.insert(i);

                        if(adapterChangeCallbacks != null)
                            adapterChangeCallbacks.notifyItemRangeRemoved(virtualPosition, 1);
                    }
                }
            }
        }

        invisiblePositions.releaseCursor(invisiblePositionsCursor);
        // Cursors may still hold lookups taken before the visibility changed.
        invalidateCursors();
    }

    public List<Element> getElements() {
        return elements;
    }

    public int getGroupCount() {
        return groups.size();
    }

    public GroupKey getGroup(int groupIndex) {
        return groups.valueAt(groupIndex);
    }

    public Element getElement(int index) {
        return elements.get(index);
    }

    public void setElement(int elementPosition, Element element) {
        elements.set(elementPosition, element);
    }

    /**
     * Throws NoSuchElementException for a position outside 0 to size()-1, and returns the group
     * key for a header slot or the element for an element slot.
     */
    public final Object getItem(int position) {
        if(!listCursor.moveToPosition(position))
            throw new NoSuchElementException();
        switch(listCursor.type) {
            case HEADER:
                return groups.valueAt(listCursor.index);
            case ELEMENT:
                return elements.get(listCursor.index);
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Returns a subList view from the group's start up to the next group's start or the end of the
     * elements; a negative index, as from a failed key lookup, gives null.
     */
    public List<Element> getGroupItems(int groupIndex) {
        if(groupIndex < 0)
            return null;

        int start = groups.keyAt(groupIndex);
        int end = (groupIndex + 1 < groups.size()) ? groups.keyAt(groupIndex + 1) : elements.size();

        return elements.subList(start, end);
    }

    /**
     * Returns the index of the group.
     */
    public int getGroupIndexOfPosition(int location) {
        // For an element slot the result is the group it falls under, and -1 if no group precedes
        // it.
        if(!listCursor.moveToPosition(location))
            throw new NoSuchElementException();
        return listCursor.group;
    }

    public int getGroupIndex(GroupKey group) {
        // Callers such as getGroupItems and setGroupVisible treat a negative result as a missing
        // group.
        return SparseArrayUtils.indexOfValue(groups, group);
    }

    public List<Element> getGroupItems(GroupKey group) {
        return getGroupItems(getGroupIndex(group));
    }

    /**
     * Makes an entire group visible or invisible.
     * @param groupIndex if -1, then it is a no-op.
     * @param visible visible setting
     * @param adapterChangeCallbacks adapterChangeCallbacks
     */
    public void setGroupVisible(int groupIndex, boolean visible, AdapterChangeCallbacks adapterChangeCallbacks) {
        if(groupIndex < 0)
            return;

        /* Convert to absolute positions in this Adapter as they appear in the visibility array. */
        int start = groups.keyAt(groupIndex);
        int end = (groupIndex + 1 < groups.size()) ? groups.keyAt(groupIndex + 1) : elements.size();
        // Only element slots are affected; the header slot at keyAt plus groupIndex stays visible.
        start += (groupIndex + 1);
        end += (groupIndex + 1);

        // Remember these settings for future changes in content.
        setDefaultGroupVisibility(groups.valueAt(groupIndex), visible);

        // The choice is recorded first, so the next content change applies it again.
        setRangeVisibility(start, end, visible, adapterChangeCallbacks);
    }

    /**
     * Shows or hides absolute slots start to end-1 and reports each change at its visible
     * position. The callbacks are called without a null check, so a non-null instance is needed
     * whenever any slot changes state.
     */
    private void setRangeVisibility(int start, int end, boolean visible, AdapterChangeCallbacks adapterChangeCallbacks) {
        /* Let's compute the virtualPosition where we will insert the items. */
        int virtualPosition = start;

        /* Relative correction if prior elements have been deleted. */
        virtualPosition -= (invisiblePositions.ordinalOfLowerBound(start - 1) + 1);

        // virtualPosition starts at the visible position of slot start, found by subtracting the
        // hidden slots before it.
        for (int i = start; i < end; i++) {
            boolean currentlyVisible = !invisiblePositions.contains(i);

            if (currentlyVisible != visible) {
                if (visible) {
                    invisiblePositions.delete(i);
                    adapterChangeCallbacks.notifyItemRangeInserted(virtualPosition, 1);

                    virtualPosition += 1;
                }
                else {
                    invisiblePositions.insert(i);
                    adapterChangeCallbacks.notifyItemRangeRemoved(virtualPosition, 1);
                }
            }
        }

        invalidateCursors();
    }

    /**
     * Returns true if at least one element slot of the group is shown and null otherwise, never
     * false; a negative index or an empty group also yields null.
     */
    public Boolean isGroupVisible(int groupIndex) {
        /* Convert to absolute positions in this Adapter as they appear in the visibility array. */
        if(groupIndex < 0)
            return null;

        int start = groups.keyAt(groupIndex);
        int end = (groupIndex + 1 < groups.size()) ? groups.keyAt(groupIndex + 1) : elements.size();
        start += (groupIndex + 1);
        end += (groupIndex + 1);

        Boolean result = null;
        for (int i = start; i < end; i++)
            if (!invisiblePositions.contains(i))
                result = true;

        return result;
    }

    @Override
    public int size() {
        int elementSize = elements.size();
        int groupSize = (groups != null) ? groups.size() : 0;

        // Hidden slots are subtracted from all slots, headers included; five elements in two
        // groups with two hidden slots give a size of 5.
        return elementSize + groupSize - invisiblePositions.setSize();
    }

    /**
     * Linear search by the identity comparator; returns the first match or -1.
     */
    public int findElementIndex(Element element) {
        int index = 0;
        for(Element e : elements) {
            if (AdapterUtils.compare(identityComparator, e, element) == 0)
                return index;
            index++;
        }

        return -1;
    }

    /**
     * Returns the index of the first element the visitor accepts, or -1.
     */
    public int findElementIndex(Visitor<Element> visitor) {
        int pos = 0;
        for(Element e : elements) {
            if (visitor.visit(e))
                return pos;

            pos++;
        }

        return -1;
    }

    /**
     * Returns the group index of a specific element.
     * @param location the element index
     * @return -1 if not found.
     */
    public int getGroupIndexOfElementIndex(int location) {
        if (location < 0)
            return -1;

        // Linear scan; an index before the first group's start or at or beyond elements.size()
        // yields -1.
        for (int g = 0; g < groups.size(); g++) {
            int start = groups.keyAt(g);
            int end = (g + 1 < groups.size()) ? groups.keyAt(g + 1) : elements.size();

            if (start <= location && location < end)
                return g;
        }

        return -1;
    }

    /**
     * Maps an element index to its visible position, or -1 when the index is negative or the
     * element is hidden. With groups at 0 and 3 and slot 2 hidden, element 4 sits at slot 4+2=6,
     * one hidden slot lies before it, and the result is 5.
     */
    public int getAdapterPositionOfElement(int location) {
        if (location < 0)
            return -1;

        int index = location;
        // Correction due to headers
        index += SparseArrayUtils.getLowerBoundIndex(groups, location) + 1;
        int invisIndex = invisiblePositions.ordinalOfLowerBound(index); // strict!
        // The hidden slot found equals index only when the element itself is hidden.
        int invisPos = invisiblePositions.valueAtOrdinal(invisIndex);
        // Also check correction due to invisible items.
        if (invisPos == index)
            return -1;
        index -= (invisIndex + 1);
        return index;
    }

    /**
     * Fills groups either by copying a positional adapter's map or by asking the adapter for each
     * element's key and opening a group wherever the key differs by equals from the previous one.
     * Only consecutive runs merge, so a key that comes back later opens a second group.
     */
    private static <G, E> void createGroups(SparseArrayCompat<G> groups, Iterable<E> elements, GroupKeyAdapter<G, E> groupKeyAdapter) {
        groups.clear();
        if (groupKeyAdapter != null) {
            if (groupKeyAdapter instanceof PositionalGroupKeyAdapter) {
                SparseArrayCompat<G> groupArray = ((PositionalGroupKeyAdapter<G, E>) groupKeyAdapter).getGroups();
                for (int i = 0; i < groupArray.size(); i++)
                    groups.append(groupArray.keyAt(i), groupArray.valueAt(i));
            } else {
                int elementIndex = 0;
                G lastGroup = null;
                G group;
                for (E e: elements) {
                    group = groupKeyAdapter.getGroupKey(e, elementIndex, lastGroup);
                    // Leading elements whose key is null get no group, while a null key following
                    // a non-null one does open a group keyed null.
                    if (group != lastGroup) {
                        boolean needAddGroup = true;
                        // An equal but distinct key object keeps the first instance as lastGroup
                        // and opens no group.
                        if (lastGroup != null && lastGroup.equals(group))
                            needAddGroup = false;
                        else
                            lastGroup = group;
                        if (needAddGroup)
                            groups.put(elementIndex, lastGroup);
                    }
                    elementIndex++;
                }
            }
        }
    }

    /**
     * Compares old list a with new list b slot by slot through their flattened views and reports
     * to c; slots of different types never match.
     */
    private static <G, E> void applyChanges(final GroupedList<E, G> a, final GroupedList<E, G> b, final Comparator<E> identityComparator, final Comparator<E> valueComparator, final AdapterChangeCallbacks c) {

        Comparator<VirtualItem> itemIdentityComparator = new Comparator<VirtualItem>() {
            @Override
            public int compare(VirtualItem t1, VirtualItem t2) {
                if (t1.type != t2.type)
                    return -1;

                switch (t1.type) {
                    case HEADER:
                        G g1 = a.getGroup(t1.index);
                        G g2 = b.getGroup(t2.index);
                        return Objects.nullSafeEquals(g1, g2) ? 0 : -1;
                    case ELEMENT:
                        E e1 = a.getElement(t1.index);
                        E e2 = b.getElement(t2.index);
                        return Objects.nullSafeCompare(identityComparator, e1, e2);
                }

                return -1;
            }
        };

        Comparator<VirtualItem> itemValueComparator = new Comparator<VirtualItem>() {
            @Override
            public int compare(VirtualItem t1, VirtualItem t2) {
                if (t1.type == t2.type) {
                    switch (t1.type) {
                        case HEADER:
                            G g1 = a.getGroup(t1.index);
                            if (Objects.nullSafeEquals(g1, b.getGroup(t2.index))) {
                                // Stores a's key into b, so an unchanged header keeps the old
                                // instance.
                                b.groups.setValueAt(t2.index, g1);
                                return 0;
                            }
                            break;
                        case ELEMENT:
                            E e1 = a.getElement(t1.index);
                            E e2 = b.getElement(t2.index);
                            // Without a value comparator, elements matched by identity always
                            // count as changed.
                            if (valueComparator != null && Objects.nullSafeCompare(valueComparator, e1, e2) == 0) {
                                // Stores a's element into b, so an unchanged element keeps the old
                                // instance.
                                b.elements.set(t2.index, e1);
                                return 0;
                            }
                            break;
                    }
                }

                return -1;
            }
        };

        // get on each view moves that list's shared cursor, while iterators move cursors of their
        // own.
        AdapterUtils.emitChangeEvents(a.asList(), b.asList(), itemIdentityComparator, itemValueComparator, c);
    }

    @Override
    protected GroupedList<Element, GroupKey>.ListCursor newCursor() {
        return new ListCursor();
    }


    @Override
    public void close() throws IOException {
        if (elements instanceof Closeable)
            ((Closeable) elements).close();
    }

    public enum ItemType {
        HEADER,
        ELEMENT,
    }

    public interface GroupKeyAdapter<GroupKey, Element> {
        /**
         * Called once per element in order, with the element's index and the key returned for the
         * previous element, null for the first.
         */
        GroupKey getGroupKey(Element element, int position, GroupKey currentGroup);
    }

    /**
     * createGroups copies this start-index map directly and does not call getGroupKey when
     * building groups.
     */
    public static class PositionalGroupKeyAdapter<GroupKey, Element> implements GroupKeyAdapter<GroupKey, Element> {
        private SparseArrayCompat<GroupKey> groups;

        public PositionalGroupKeyAdapter(SparseArrayCompat<GroupKey> groups) {
            this.groups = groups;
        }

        @Override
        public final GroupKey getGroupKey(Element element, int position, GroupKey currentGroup) {
            if(groups != null && groups.size() > 0) {
                int i = 0;
                // Counts the keys that are less than or equal to position; the last of them holds
                // the group.
                while(i < groups.size() && groups.keyAt(i) <= position)
                    i++;
                // With keys 0 and 3, position 4 stops at i=2 and returns the value at 1; a
                // position below the first key yields null.
                return i > 0 ? groups.valueAt(i - 1) : null;
            }
            else
                return null;
        }

        public SparseArrayCompat<GroupKey> getGroups() {
            return groups;
        }

        public void setGroups(SparseArrayCompat<GroupKey> groups) {
            this.groups = groups;
        }
    }

    /**
     * Snapshot of one visible slot; index points into the group array for a header and into the
     * elements for an element.
     */
    public static class VirtualItem {
        public ItemType type;
        public int index;
        public int group;

        public String toString() {
            return "TypedItem{" +
                    "type=" + type +
                    ", index=" + index +
                    ", group=" + group +
                    '}';
        }
    }

    /**
     * Resolves a visible position into type, index and group; the fields stay -1 or null until a
     * move succeeds.
     */
    public class ListCursor extends BasicCursor {
        public int group = -1;
        public ItemType type = null;
        public int index = -1;

        // should not be used from outside either. Use 'position' instead.
        private int listPosition = -1;

        private SparseIntRangeSet.SetCursor invisiblesCursor;

        private ListCursor() {
            registerCursor(this);
            // Starts unresolved, so the first move always computes.
            invalidate();
        }

        @Override
        public boolean moveToPosition(int _position) {
            // The bound is the current visible size, so it follows any visibility change.
            if (_position < 0 || _position >= GroupedList.this.size())
                return false;

            // A matching stored position returns the earlier result, which is why data changes
            // must invalidate the cursor.
            if (position == _position)
                return true;

            int delta;
            if (position < 0 || listPosition < 0)
                // see TODO below.
                delta = _position + 1;
            else {
                // TODO Don't use the state machine approach for this.
                delta = _position - position;
                int signum = Integer.signum(delta);
            }

            if(invisiblesCursor == null)
                invisiblesCursor = invisiblePositions.createCursor();

            // Turns the visible position into an absolute slot by adding the offset the set cursor
            // reports for hidden slots up to it.
            int correctedPosition = _position + invisiblesCursor.moveToComplementaryOrdinal(0, _position);
            int resultGroup = -1;
            ItemType resultType = ItemType.ELEMENT;
            int resultIndex = correctedPosition;

            // Without groups, every slot is an element whose index equals its absolute slot.
            if(groups != null && groups.size() > 0) {
                resultGroup = 0;
                for (int g = 0; g < groups.size(); g++) {
                    // Header of group g sits at its start index plus the g headers before it. With
                    // groups at 0 and 3, slot 5 passes starts 0 and 4 and becomes element 5-1-1=3,
                    // while slot 4 is the header of group 1.
                    int start = groups.keyAt(g) + g;

                    if (start < correctedPosition) {
                        // elements report the index of the group they belong to
                        resultGroup = g;
                        resultType = ItemType.ELEMENT;
                        resultIndex = correctedPosition - g - 1;
                    }
                    else if (start == correctedPosition) {
                        resultGroup = g;
                        resultType = ItemType.HEADER;
                        resultIndex = g;
                        break;
                    }
                    else
                        break;
                }
            }

            this.group = resultGroup;
            this.type = resultType;
            this.index = resultIndex;
            return true;
        }

        @Override
        protected void invalidate() {
            // Clearing position forces the next moveToPosition to recompute.
            position = -1;
            listPosition = -1;
            group = -1;
            type = null;
            index = -1;
        }

        @Override
        public int getStart() {
            return 0;
        }

        @Override
        public int getEnd() {
            return GroupedList.this.size();
        }
    }

    /**
     * ListIterator whose cursor state is its own, so iterating does not disturb the shared cursor;
     * the list cannot be changed through it.
     */
    private class TypedItemListIterator extends ListCursor implements ListIterator<VirtualItem> {

        private int nextPosition = -1;

        public TypedItemListIterator(int location) {
            super();
            this.nextPosition = location;
        }

        @Override
        public void add(VirtualItem typedItem) {
            throw new UnsupportedOperationException(); // cannot be implemented for a plain List.
        }

        @Override
        public boolean hasNext() {
            return nextPosition < GroupedList.this.size();
        }

        @Override
        public boolean hasPrevious() {
            return nextPosition > 0;
        }

        @Override
        public VirtualItem next() {
            // Returns the item at nextPosition, then advances.
            return moveAndGet(nextPosition++);
        }

        private VirtualItem moveAndGet(int location) {
            if (!moveToPosition(location))
                throw new NoSuchElementException();

            VirtualItem item = new VirtualItem();
            item.group = group;
            item.type = type;
            item.index = index;

            return item;
        }

        @Override
        public int nextIndex() {
            return nextPosition;
        }

        @Override
        public VirtualItem previous() {
            // Steps back before reading, so alternating next and previous returns the same item.
            return moveAndGet(--nextPosition);
        }

        @Override
        public int previousIndex() {
            return nextPosition - 1;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException(); // cannot be implemented for a plain List.
        }

        @Override
        public void set(VirtualItem typedItem) {
            throw new UnsupportedOperationException();
        }
    }
}
