/*
 * Shows one item by asking an Adapter for the item's view type, then reusing a cached ViewHolder
 * for that type or creating one, and binding the item into it as the child view. setAdapter
 * registers an observer so that each notifyDataChanged call re-reads the adapter's current item
 * through refresh and setItem. Holders are cached per view type until the adapter is replaced.
 * When the type changes, the old child is recycled and removed before the new one is added.
 * Measuring, layout, enabled state and baseline all follow the current holder's view when there is
 * one.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.widget.viewmodel.AbstractViewHolder;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * An {@link ItemView} shows a single object/item using a {@link Adapter} to instantiate its view and displays
 * the corresponding item into that view.
 */
public class ItemView extends ViewGroup {

    /**
     * Each child added by setItem gets these params, so it fills the ItemView in both directions;
     * onLayout then places it at the full size.
     */
    private static final MarginLayoutParams ITEM_LAYOUT_PARAMS = new MarginLayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);

    private static final String TAG = ItemView.class.getName();

    /**
     * currentViewType is -1 whenever this is null; setItem and removeCurrentViewHolder set and
     * clear the two together.
     */
    private ViewHolder currentViewHolder;
    private int currentViewType;
    private Adapter adapter;
    private final AdapterDataObserver adapterDataObserver;
    /**
     * Keyed by view type: a holder created once for a type is reused for later items of that type,
     * until setAdapter clears the cache.
     */
    private final SparseArray<ViewHolder<?,?>> viewHolders;

    private OnItemSelectedListener onItemSelectedListener;

    public ItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips its own drawing by default; this turns drawing back on.
        setWillNotDraw(false);

        currentViewHolder = null;
        currentViewType = -1;

        adapter = null;
        viewHolders = new SparseArray<>();

        adapterDataObserver = new ItemAdapterDataObserver();

        // The 48dp minimum applies only when attributes or style gave no positive minimum; it is
        // used for sizing while there is no child.
        if(getMinimumHeight() <= 0) {
            setMinimumHeight((int) DisplayUtils.dpToPx(48));
        }
        if(getMinimumWidth() <= 0) {
            setMinimumWidth((int) DisplayUtils.dpToPx(48));
        }
    }

    public ItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(final Context context) {
        this(context, null, 0);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * A different adapter drops all cached holders, moves the observer from the old adapter to the
     * new one, removes the current child, and then shows the new adapter's item. Passing the same
     * adapter again only clears the cache, and the current child stays.
     */
    public void setAdapter(final Adapter adapter) {
        viewHolders.clear();

        if(adapter != this.adapter) {
            viewHolders.clear();

            final Adapter oldAdapter = this.adapter;
            if(oldAdapter != null) {
                oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
            }
            removeCurrentViewHolder();

            this.adapter = adapter;
            if(adapter != null) {
                adapter.registerAdapterDataObserver(adapterDataObserver);
                // This binds a null item first, so the holder for null's view type is created and
                // the listener sees null, before refresh binds the adapter's own item.
                setItem(null);
            }

            // Also runs when the adapter becomes null, calling setItem(null) with no child left
            // to remove.
            refresh();
        }

    }

    /**
     * Three cases are possible: the same view type as the current one rebinds in place; a
     * different type takes the cached holder or creates one; no adapter just removes the child and
     * skips the listener. Example: the current holder has type 1 and the new item has type 2 with
     * nothing cached, so onCreateViewHolder(this, 2) runs, the result is cached under 2, the
     * type-1 view is recycled and removed, the type-2 view is added, and currentViewType becomes
     * 2.
     */
    public void setItem(final Object item) {
        final ViewHolder oldViewHolder;
        final ViewHolder newViewHolder;

        final Adapter adapter1 = this.adapter;

        if(adapter1 != null) {
            // The item is passed unchanged, including null.
            final int viewType = adapter1.getItemViewType(item);

            if(currentViewHolder != null && currentViewType == viewType) {
                oldViewHolder = currentViewHolder;
                newViewHolder = oldViewHolder;
            } else {
                oldViewHolder = currentViewHolder;
                newViewHolder = viewHolders.get(viewType);
            }

            final ViewHolder viewHolder;
            if(newViewHolder != null) {
                viewHolder = newViewHolder;
            } else {
                viewHolder = adapter1.onCreateViewHolder(this, viewType);
                viewHolders.put(viewType, viewHolder);
            }

            // The comparison is by identity, so a holder that is reused is neither recycled nor
            // removed and then added again.
            if(oldViewHolder != null && oldViewHolder != viewHolder) {
                oldViewHolder.recycle();
                removeView(oldViewHolder.itemView);
                currentViewHolder = null;
                currentViewType = -1;
            }

            if(oldViewHolder != viewHolder) {
                addView(viewHolder.itemView, ITEM_LAYOUT_PARAMS);
                currentViewHolder = viewHolder;
                currentViewType = viewType;
            }

            // explicitly (re)set state (copy over default state attributes)
            viewHolder.itemView.setEnabled(isEnabled());
            adapter1.bindViewHolder(viewHolder, item);

            // This fires after every bind, including a rebind of the same item or of null.
            if(onItemSelectedListener != null) {
                onItemSelectedListener.onItemSet(this, item);
            }
        } else {
            removeCurrentViewHolder();
        }
    }

    private void removeCurrentViewHolder() {
        if(currentViewHolder != null) {
            currentViewHolder.recycle();
            removeView(currentViewHolder.itemView);
            currentViewHolder = null;
            currentViewType = -1;
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        // This keeps an existing child in step with later changes; setItem copies the state again
        // at each bind.
        if(currentViewHolder != null) {
            currentViewHolder.itemView.setEnabled(enabled);
        }
    }

    public View getItemView() {
        return currentViewHolder != null
                ? currentViewHolder.itemView
                : null;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With a child present, the ItemView takes exactly the child's measured size, which can be
        // less than its own minimum. Without a child, super sizes it from the measure specs and
        // the minimum set in the constructor.
        if(currentViewHolder != null) {
            measureChildWithMargins(currentViewHolder.itemView,
                    widthMeasureSpec, 0,
                    heightMeasureSpec, 0);

            setMeasuredDimension(
                    currentViewHolder.itemView.getMeasuredWidth(),
                    currentViewHolder.itemView.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int w = r - l;
        final int h = b - t;

        if(currentViewHolder != null) {
            // The child is placed at this view's origin and given its full width and height.
            currentViewHolder.itemView.layout(0, 0, w, h);
        }
    }

    /**
     * Called from setAdapter and from the adapter observer: it shows the adapter's current item,
     * or removes the child when there is no adapter.
     */
    private void refresh() {
        final Adapter adapter1 = this.adapter;
        if(adapter1 != null) {
            setItem(adapter1.getItem());
        } else {
            setItem(null);
        }
    }

    @Override
    public int getBaseline() {
        final View itemView = getItemView();
        if(itemView != null) {
            int baseline = 0;

            // The child's baseline is shifted by the child's offset inside this view. Example: a
            // child at y=8 whose baseline is 20 gives 28. A null position adds nothing.
            final Point relative = ViewUtils.getRelativePosition(itemView, ItemView.this);
            if(relative != null) {
                baseline += relative.y;
            }

            baseline += itemView.getBaseline();
            return baseline;
        }
        return super.getBaseline();
    }

    /**
     * A AdapterDataObserver is used to listen for data changes of an item adapter and a item view.
     */
    public interface AdapterDataObserver {

        /**
         * Invoked once per registered observer by Adapter.notifyDataChanged.
         */
        void onChanged();
    }

    /**
     * The interface definition for a callback to be invoked when
     * an item is set on an item view.
     */
    public interface OnItemSelectedListener {

        /**
         * Callback method to be invoked when an item view is set.
         *
         * @param itemView
         *         The item view that is being set.
         * @param item
         *         The item that is being set on the item view.
         */
        void onItemSet(ItemView itemView, Object item);
    }

    /**
     * A ViewHolder describes an item view and holds its item and listener.
     */
    public static abstract class ViewHolder<Bean, Listener> implements AbstractViewHolder {

        /**
         * This view is the one that ItemView adds and removes as its child.
         */
        protected final View itemView;

        private Bean item;
        private Listener listener;

        private boolean recyclable = true;

        public ViewHolder(final View itemView) {
            this.itemView = itemView;
        }

        @Override
        public boolean isRecyclable() {
            return recyclable;
        }

        @Override
        public void setIsRecyclable(final boolean recyclable) {
            this.recyclable = recyclable;
        }

        @Override
        public void recycle() {

        }

        public Listener getListener() {
            return listener;
        }

        public void setListener(final Listener listener) {
            this.listener = listener;
        }

        public Bean getItem() {
            return item;
        }

        public void setItem(final Bean item) {
            this.item = item;
        }

        public abstract void bind(Bean item);
    }

    /**
     * A Adapter dispatches information about items and their data to {@link ViewHolder} to be displayed
     * on the screen.
     */
    public static abstract class Adapter<Item> {
        /**
         * As a copy-on-write set it ignores duplicate registrations and iterates over a snapshot,
         * so an observer may unregister during notifyDataChanged, for example through setAdapter,
         * without breaking the loop.
         */
        private final Set<AdapterDataObserver> observers;

        public Adapter() {
            this.observers = new CopyOnWriteArraySet<>();
        }

        public void registerAdapterDataObserver(final AdapterDataObserver observer) {
            // A null observer throws NullPointerException and is not stored.
            Objects.requireNonNull(observer);
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(final AdapterDataObserver observer) {
            Objects.requireNonNull(observer);
            observers.remove(observer);
        }

        public void notifyDataChanged() {
            for(final AdapterDataObserver observer : observers) {
                observer.onChanged();
            }
        }
        public abstract void setItem(final Item item);

        public abstract Item getItem();

        public abstract void bindViewHolder(ViewHolder viewHolder, Item item);

        public abstract ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType);

        public abstract int getItemViewType(final Item item);
    }

    private class ItemAdapterDataObserver implements AdapterDataObserver {
        public ItemAdapterDataObserver() {
        }

        @Override
        public void onChanged() {
            // One instance exists per ItemView, so unregistering in setAdapter removes the same
            // object that was registered.
            refresh();
        }
    }
}
