/*
 * Backs the grouped adapter with a List of beans and inflates one row layout and one drop-down
 * layout, so subclasses only implement mapView to fill a row from its bean. Every bean uses view
 * type 0, and each mutating method calls notifyDataSetChanged so the attached list refreshes.
 */
package ch.abacus.android.lib.viewmodel.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Simple list adapter with optional grouping, backed by a list of beans.
 *
 * @param <Bean> type of data beans
 */
public abstract class BeanListAdapter<Bean> extends BasicBeanListAdapter<Bean> {

    protected final int defaultRowLayout;
    protected final int defaultDropDownLayout;
    protected List<Bean> data = new ArrayList<>();


    /**
     * Constructor
     * @param context current context
     * @param beanClass data bean type
     * @param defaultRowLayout default row layout
     * @param defaultDropDownLayout default drop-down row layout
     */
    public BeanListAdapter(Context context, Class<Bean> beanClass, int defaultRowLayout, int defaultDropDownLayout) {
        super(context, beanClass);
        this.defaultRowLayout = defaultRowLayout;
        this.defaultDropDownLayout = defaultDropDownLayout;
    }

    public BeanListAdapter(Context context, Class<Bean> beanClass, int defaultLayout) {
        // Uses the same layout for normal rows and drop-down rows.
        this(context, beanClass, defaultLayout, defaultLayout);
    }


    protected abstract void mapView(View rowView, Bean item, int position);


    @Override
    protected View getBeanDropDownView(View rowView, ViewGroup parent, Bean item, int position) {
        if (rowView == null) {
            // Inflated against parent without attaching, so the layout's params fit the parent; a
            // recycled view is only remapped.
            rowView = LayoutInflater.from(context).inflate(defaultDropDownLayout, parent, false);
        }
        mapView(rowView, item, position);
        return rowView;
    }

    @Override
    protected View getBeanRowView(View rowView, ViewGroup parent, Bean item, int position) {
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(defaultRowLayout, parent, false);
        }
        mapView(rowView, item, position);
        return rowView;
    }

    @Override
    protected int getBeanViewType(int position) {
        return 0;
    }

    /**
     * Exactly one bean view type, which matches getBeanViewType always returning 0.
     */
    @Override
    protected int getBeanViewTypeCount() {
        return 1;
    }


    @Override
    public Bean getBean(int position) {
        return this.data.get(position);
    }

    @Override
    public int getBeanCount() {
        return this.data.size();
    }

    public List<Bean> getData() {
        // Read-only view of the live list, so it reflects later changes to the data but rejects
        // writes.
        return Collections.unmodifiableList(data);
    }


    public void setData(List<Bean> data) {
        // Copies the list so the caller's later edits do not reach the adapter; a null list throws
        // while it is copied.
        setDataByRef(new ArrayList<>(data));
    }


    public void add(Bean item) {
        this.data.add(item);
        notifyDataSetChanged();
    }

    public void add(int index, Bean item) {
        this.data.add(index, item);
        notifyDataSetChanged();
    }

    public void addAll(List<Bean> item) {
        this.data.addAll(item);
        notifyDataSetChanged();
    }

    public void addAll(int index, List<Bean> item) {
        this.data.addAll(index, item);
        notifyDataSetChanged();
    }


    public void setDataByRef(List<Bean> data) {
        // Keeps the caller's list itself, so that caller's later edits show up only after a
        // notifyDataSetChanged call. Null is rejected.
        this.data = Objects.requireNonNull(data);
        notifyDataSetChanged();
    }
}
