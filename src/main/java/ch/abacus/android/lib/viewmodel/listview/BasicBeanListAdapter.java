/*
 * Adapts a bean source with optional group headers to AdapterView lists, placing header rows
 * between bean rows. Subclasses supply the bean count, the beans, the bean view types and the bean
 * row views. This class maps every adapter position through getTypedItemAt to either a bean index
 * or a header index, then routes getView, getDropDownView, getItem, getItemViewType and the click
 * callbacks to match. Headers come from groupHeaders, a SparseArray keyed by the bean index at
 * which each group starts, and are drawn with the layout and mapper registered by setGroupView.
 */
package ch.abacus.android.lib.viewmodel.listview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.ItemActionListener;

/**
 * Lightweight basic list adapter that handles nothing more than:
 * <ul>
 *     <li>Recycling (via {@link #getTypedItemAt(int)} and {@code getXXXViewType})</li>
 *     <li>Optional grouping (via {@link #setGroupView(int, GroupedList.GroupKeyAdapter, ViewMapper) setGroupView})</li>
 * </ul>
 *
 * <p>Subclasses should override {@code getXXXViewType} methods to return the correct types.
 *
 * @param <Bean> type of data beans
 */
public abstract class BasicBeanListAdapter<Bean> extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public enum ItemType {
        HEADER,  // grouped list header
        BEAN  // data element
    }

    public static class TypedItem {
        public int index;  // element index (or group index if type is HEADER)
        public ItemType type;
    }


    protected final Class<Bean> beanClass;
    protected final Context context;
    protected ItemActionListener<Bean> itemActionListener;
    protected int groupHeaderLayout;
    protected ViewMapper<Object> groupViewMapper;
    protected GroupedList.GroupKeyAdapter<? extends Comparable<?>, Bean> groupKeyAdapter;
    /**
     * Keys are the bean indices where groups begin; SparseArray keeps them sorted ascending, which
     * getTypedItemAt relies on when it counts the headers before a position. Values are the group
     * keys passed to groupViewMapper and returned by getItem.
     */
    protected SparseArray<Comparable<?>> groupHeaders = new SparseArray<>();  // sparse array of optional group headers


    public BasicBeanListAdapter(Context context, Class<Bean> beanClass) {
        this.beanClass = beanClass;
        this.context = context;
    }


    public ItemActionListener<Bean> getItemActionListener() {
        return itemActionListener;
    }

    public void setItemActionListener(ItemActionListener<Bean> itemActionListener) {
        this.itemActionListener = itemActionListener;
    }


    public SparseArray<Comparable<?>> getGroupHeaders() {
        // sparse array of optional group headers
        return groupHeaders;
    }

    public void setGroupHeaders(SparseArray<Comparable<?>> groupHeaders) {
        this.groupHeaders = groupHeaders;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are ignored for clicks; bean clicks require itemActionListener to be set
        // beforehand.
        TypedItem item = getTypedItemAt(position);
        switch (item.type) {
            case BEAN:
                itemActionListener.onClick(view, getBean(item.index));
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TypedItem item = getTypedItemAt(position);
        switch (item.type) {
            case BEAN:
                itemActionListener.onLongClick(view, getBean(item.index));
                break;
        }
        // Returns true for every position, header or bean, so the long click is always consumed.
        return true;
    }


    public Context getContext() {
        return context;
    }


    /**
     * Defines a view to use for group headers.
     *
     * @param groupHeaderLayoutResId resource ID of layout to inflate to create group header
     * @param groupKeyAdapter        reads group key from bean
     * @param viewMapper             map group key to header view
     * @param <Group>                group type
     */
    public <Group extends Comparable<Group>> void setGroupView(int groupHeaderLayoutResId, GroupedList.GroupKeyAdapter<Group, Bean> groupKeyAdapter, ViewMapper<Group> viewMapper) {
        // A zero layout would make hasGroups report no grouping, so it is rejected along with a
        // null key adapter or mapper.
        if (groupHeaderLayoutResId == 0 || viewMapper == null || groupKeyAdapter == null) {
            throw new IllegalArgumentException();
        }
        this.groupHeaderLayout = groupHeaderLayoutResId;
        this.groupKeyAdapter = groupKeyAdapter;
        // The group type is dropped here so that headers from groupHeaders can be passed as plain
        // Objects to initRowView.
        this.groupViewMapper = (ViewMapper<Object>) (ViewMapper<?>) viewMapper;
        notifyDataSetChanged();
    }

    /**
     * Grouping is switched on only by a non-zero header layout, which only setGroupView assigns.
     */
    public boolean hasGroups() {
        return groupHeaderLayout != 0;
    }


    protected abstract int getBeanViewType(int position);  // type of element row view

    protected abstract int getBeanViewTypeCount();


    protected abstract View getBeanRowView(View convertView, ViewGroup parent, Bean item, int position);

    protected View getBeanDropDownView(View convertView, ViewGroup parent, Bean item, int position) {
        return getBeanRowView(convertView, parent, item, position);
    }

    public abstract int getBeanCount();

    public abstract Bean getBean(int position);


    @Override
    public long getItemId(int i) {
        return -1L;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    /**
     * Walks the sorted group start keys, with n counting the headers already passed; a header
     * whose key is g sits at adapter position g + n. Example with keys {0, 3}: position 0 hits the
     * first header; position 5 passes both headers (0+0<5, 1+3<5), giving bean 5-2=3; position 4
     * equals 1+3, so it is header index 1.
     */
    public TypedItem getTypedItemAt(int position) {
        TypedItem item = new TypedItem();
        item.type = ItemType.BEAN;
        item.index = position;
        if (hasGroups()) {
            int n = 0;
            int g;
            while (n < groupHeaders.size()) {
                g = groupHeaders.keyAt(n);  // group start "index" (i.e. position where group header is located)
                if (n + g < position) {
                    item.type = ItemType.BEAN;
                    // Each header passed shifts the bean index down by one more; n is incremented
                    // after use, so after k headers the index is position - k.
                    item.index = position - (1 + n++);
                } else if (n + g == position) {
                    item.type = ItemType.HEADER;
                    item.index = n;
                    break;
                } else {
                    break;
                }
            }
        }
        return item;
    }


    /**
     * One extra view type is reserved for headers, but only when grouping is on.
     */
    private int getGroupHeaderViewTypeCount() {
        return (hasGroups() ? 1 : 0);
    }

    protected final int getHeaderViewType(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        TypedItem item = getTypedItemAt(position);
        int viewType;
        switch (item.type) {
            case BEAN:
                // Bean types are shifted up by one when groups exist, so they never collide with
                // header type 0. With two bean types they become 1 and 2, and getViewTypeCount
                // returns 3.
                viewType = getBeanViewType(item.index) + getGroupHeaderViewTypeCount();
                break;
            case HEADER:
                viewType = getHeaderViewType(item.index);
                break;
            default:
                throw new IllegalStateException();
        }
        return viewType;
    }

    @Override
    public final int getViewTypeCount() {
        return getGroupHeaderViewTypeCount() + getBeanViewTypeCount();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TypedItem item = getTypedItemAt(position);
        switch (item.type) {
            case BEAN:
                return getBeanDropDownView(convertView, parent, getBean(item.index), item.index);
            case HEADER:
                // item.index is the header's slot within groupHeaders, so valueAt yields its group
                // key.
                return getHeaderDropDownView(convertView, groupHeaders.valueAt(item.index), item.index);
        }
        throw new IllegalArgumentException(item.type.name());
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TypedItem item = getTypedItemAt(position);
        switch (item.type) {
            case BEAN:
                return getBeanRowView(convertView, parent, getBean(item.index), item.index);
            case HEADER:
                return getHeaderRowView(convertView, groupHeaders.valueAt(item.index), item.index);
        }
        throw new IllegalArgumentException(item.type.name());
    }

    protected View getHeaderDropDownView(View convertView, Object item, int position) {
        return getHeaderRowView(convertView, item, position);
    }


    @Override
    public final Object getItem(int position) {
        TypedItem item = getTypedItemAt(position);
        switch (item.type) {
            case BEAN:
                return getBean(item.index);
            case HEADER:
                // Header positions return the group key rather than a bean.
                return groupHeaders.valueAt(item.index);
        }
        throw new IllegalStateException();
    }

    @Override
    public final int getCount() {
        // Total rows are the beans plus one per entry in groupHeaders.
        return getBeanCount() + groupHeaders.size();
    }


    protected final View getHeaderRowView(View convertView, Object item, int position) {
        View rowView;
        if (convertView == null) {
            // Inflated without a parent, so the layout params of the header layout's root are not
            // applied; an existing convertView is reused and only remapped.
            rowView = LayoutInflater.from(context).inflate(this.groupHeaderLayout, null);
        } else {
            rowView = convertView;
        }
        groupViewMapper.initRowView(rowView, item, position);
        return rowView;
    }
}
