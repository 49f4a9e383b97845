package ch.abacus.android.lib.viewmodel.recyclerview;

import android.content.Context;
import android.os.Handler;

import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.ListBackedAdapter;
import ch.abacus.android.lib.viewmodel.Visitor;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * <em>RecyclerViewAdapter</em> item view holders may be injected with an event (or other) listener
 * before they are attached.<br>
 * <br>
 * The adapter also supports grouped item views (aka sections).
 *
 * @param <Element>    contained element type
 * @param <GroupKey> group key type
 */
public abstract class RecyclerViewAdapter<Element, GroupKey> extends BasicRecyclerViewAdapter implements ListBackedAdapter<Element>, Closeable {

    private final GroupedList<Element, GroupKey> data;
    private GroupedList.ListCursor cursor;
    /**
     * Created with no arguments, so the adapter must be constructed on a thread with a Looper,
     * usually the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Constructor
     *
     * @param context       context
     * @param comparator    first element comparator passed to the grouped list
     * @param subComparator second element comparator passed to the grouped list
     */
    public RecyclerViewAdapter(Context context, Comparator<Element> comparator, Comparator<Element> subComparator) {
        super(context);
        data = new GroupedList<>(Collections.<Element>emptyList(), null, null, comparator, subComparator);
        cursor = data.createCursor();
    }


    /**
     * Sets a view holder factory for an element view.<br><br>
     * Listeners may be configured with {@link #setViewHolderListener(int, Object)} or for multiple
     * listeners at once with {@link #setViewHolderListener(Class, Object) setViewHolderListener(Class, Listener)}.
     *
     * @param elementType element view type
     * @param viewHolderClass view holder class to construct
     * @param <OtherElement> element type
     * @param <Listener>   listener type of the view holder
     */
    public <OtherElement, Listener> void setElementViewHolder(int elementType, Class<? extends InjectedViewHolder<OtherElement, Listener>> viewHolderClass) {
        if (elementType < 0) {
            throw new IllegalArgumentException();
        }
        // View type 0 is reserved for group headers, so element type k is registered as k + 1.
        setViewHolderFactory(elementType + 1, new ViewHolderFactory(getClass(), viewHolderClass));
    }


    /**
     * Sets a view holder factory for an element view.<br><br>
     * Listeners may be configured with {@link #setViewHolderListener(int, Object)} or for multiple
     * listeners at once with {@link #setViewHolderListener(Class, Object) setViewHolderListener(Class, Listener)}.
     *
     * @param elementType element view type
     * @param viewHolderClass view holder class to construct
     * @param layoutId layout resource
     * @param <OtherElement> data element type
     * @param <Listener>   listener type of the view holder
     */
    public <OtherElement, Listener> void setElementViewHolder(int elementType, Class<? extends ViewHolder<OtherElement, Listener>> viewHolderClass, int layoutId) {
        if (elementType < 0) {
            throw new IllegalArgumentException();
        }
        // Same +1 shift as above, keeping element types clear of the header type 0.
        setViewHolderFactory(elementType + 1, new ViewHolderFactory(getClass(), viewHolderClass, layoutId));
    }

    /**
     * Sets the listener for a class of view holders.
     *
     * @param viewHolderClass view holder class
     * @param listener listener instance
     * @param <Listener>
     */
    public <Listener> void setViewHolderListener(Class<? extends BasicRecyclerViewAdapter.ViewHolder<?, Listener>> viewHolderClass, Listener listener) {
        // Sets the listener for every registered view type whose holder class is viewHolderClass
        // or a subclass of it. Types registered afterwards are not covered.
        for (int n = 0; n < layoutViewHolderFactories.size(); n++) {
            ViewHolderFactory viewHolderFactory = layoutViewHolderFactories.valueAt(n);
            if (viewHolderClass.isAssignableFrom(viewHolderFactory.viewHolderConstructor.getDeclaringClass())) {
                setItemTypeListener(layoutViewHolderFactories.keyAt(n), listener);
            }
        }
    }


    private <Listener> void setItemTypeListener(int viewType, Listener listener) {
        listeners.put(viewType, listener);
    }


    public <Listener> Listener getViewHolderListener(Class<? extends BasicRecyclerViewAdapter.ViewHolder<?, Listener>> viewHolderClass) {
        for (int n = 0; n < layoutViewHolderFactories.size(); n++) {
            // Needs an exact class match, unlike setViewHolderListener(Class, Object), and returns
            // the listener of the first matching type found.
            if (viewHolderClass.equals(layoutViewHolderFactories.valueAt(n).viewHolderConstructor.getDeclaringClass())) {
                return (Listener) listeners.get(layoutViewHolderFactories.keyAt(n));
            }
        }
        return null;
    }


    /**
     * Sets a group view factory.
     *
     * @param <Listener>        listener type for this group view
     * @param groupCompiler group key adapter
     * @param viewHolderClass       view holder class for the group rows
     */
    public <Listener> void setGroupViewHolder(GroupedList.GroupKeyAdapter<GroupKey, Element> groupCompiler, Class<? extends InjectedViewHolder<GroupKey, Listener>> viewHolderClass) {
        if (viewHolderClass == null) {
            throw new IllegalArgumentException();
        }
        // The group key adapter is set before the header factory so the data is regrouped at once.
        data.setGroupKeyAdapter(groupCompiler, null);
        setViewHolderFactory(0, new ViewHolderFactory(getClass(), viewHolderClass));
        notifyDataSetChanged();
    }


    /**
     * Sets a group view factory.
     *
     * @param groupCompiler group key adapter
     * @param viewHolderClass       view holder class for the group rows
     * @param layoutId    layout resource to inflate as group view
     * @param <Listener>        listener type for this group view
     */
    public <Listener> void setGroupViewHolder(GroupedList.GroupKeyAdapter<GroupKey, Element> groupCompiler, Class<? extends ViewHolder<GroupKey, Listener>> viewHolderClass, int layoutId) {
        if (viewHolderClass == null) {
            throw new IllegalArgumentException();
        }
        data.setGroupKeyAdapter(groupCompiler, null);
        setViewHolderFactory(0, new ViewHolderFactory(getClass(), viewHolderClass, layoutId));
        notifyDataSetChanged();
    }


    public int getGroupCount() {
        return data.getGroupCount();
    }


    public void setDefaultGroupVisibility(GroupKey group, boolean visible) {
        data.setDefaultGroupVisibility(group, visible);
    }


    public void setGroupVisible(int group, boolean visible) {
        // Posted to the handler so the change and its notifications run later on the handler's
        // thread, not during a layout or scroll callback. Callers see no change until then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                data.setGroupVisible(group, visible, RecyclerViewAdapter.this);
            }
        });
    }


    public Boolean isGroupVisible(int position) {
        return data.isGroupVisible(position);
    }


    public int getGroupIndexOfAdapterPosition(int position) {
        return data.getGroupIndexOfPosition(position);
    }


    /**
     * Returns the item view type, which is either 0 for the group view or 1 + (individual data element view).
     *
     * @param position adapter position
     */
    @Override
    public final int getItemViewType(int position) {
        // The cursor is shared by getItemViewType and onBindViewHolder and moved to each position,
        // so these calls must not interleave across threads.
        if (!cursor.moveToPosition(position)) {
            throw new NoSuchElementException();
        }
        switch (cursor.type) {
            case HEADER:
                return 0;
            case ELEMENT:
                // Undoes the +1 shift from setElementViewHolder; cursor.index is an element index,
                // not an adapter position.
                return getElementViewType(cursor.index) + 1;
            default:
                throw new IllegalStateException();
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder<? super Object, ? super Object> holder, int position) {
        if (!cursor.moveToPosition(position)) {
            throw new NoSuchElementException();
        }
        switch (cursor.type) {
            case HEADER: {
                GroupKey group = data.getGroup(cursor.index);
                // The item is stored before bind so that click listeners inside the holder see the
                // current item.
                holder.setItem(group);
                holder.bind(group, position);
                break;
            }
            case ELEMENT: {
                Element elem = data.getElement(cursor.index);
                holder.setItem(elem);
                holder.bind(elem, position);
                break;
            }
            default:
                throw new IllegalStateException();
        }
    }


    /**
     * Returns the item view type for the data element at index {@code index}.
     *
     * @param index element index
     * @return the view type of the element at {@code index}
     */
    protected int getElementViewType(int index) {
        return getElementViewType(data.getElement(index));
    }

    /**
     * Returns the item view type for the specified data element.
     *
     * @param item data element
     * @return the view type
     */
    protected abstract int getElementViewType(Element item);


    /**
     * Returns the index of {@code item}.
     *
     * @param item element item
     * @return element index (not to be confused with {@link #getAdapterPositionOfElement(int)})
     */
    public int findElementIndex(Element item) {
        return data.findElementIndex(item);
    }


    /**
     * Returns the index of the element found with {@code item}.
     *
     * @param item visitor used to search the elements
     * @return element index
     */
    public int findElementIndex(Visitor<Element> item) {
        return data.findElementIndex(item);
    }


    public int getGroupIndexOfElementIndex(int index) {
        return data.getGroupIndexOfElementIndex(index);
    }


    public int getAdapterPositionOfElement(int index) {
        return data.getAdapterPositionOfElement(index);
    }


    @Override
    public final int getItemCount() {
        return data.size();
    }


    @Override
    public List<Element> getElements() {
        return data.getElements();
    }


    public GroupedList<Element, GroupKey> getData() {
        return data;
    }


    @Override
    public void setData(List<Element> data) {
        setDataByRef(new ArrayList<>(data));
    }


    @Override
    public void setDataByRef(List<Element> elements) {
        // Null is rejected; the list is used by reference, so setData copies it first.
        data.setElements(Objects.requireNonNull(elements), this);
    }


    /**
     * With notify the grouped list reports its changes to this adapter; without it, only a full
     * dataset change is posted.
     */
    public void set(GroupedList<Element, GroupKey> data, boolean notify) {
        Objects.requireNonNull(data);
        if (notify) {
            this.data.set(data, this);
        } else {
            this.data.set(data, null);
            notifyDataSetChanged();
        }
    }


    public List<Element> getGroupItems(GroupKey group) {
        return data.getGroupItems(group);
    }


    public ArrayList<GroupKey> getInvisibleGroups() {
        return data.getInvisibleGroups();
    }


    public void setInvisibleGroups(ArrayList<GroupKey> invisibleGroups) {
        data.setInvisibleGroups(invisibleGroups, this);
    }


    /**
     * Notifies the adapter that the data for a given element index has been changed. Uses the element
     * index to calculate the adapter position.
     *
     * @see #notifyItemChanged(int)
     */
    public void notifyElementChanged(int index) {
        int pos = data.getAdapterPositionOfElement(index);
        // A negative position means the element is not shown, for example because its group is
        // hidden, and no notification is sent.
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }


    @Override
    public void close() throws IOException {
        if (data != null) {
            data.close();
        }
    }
}
