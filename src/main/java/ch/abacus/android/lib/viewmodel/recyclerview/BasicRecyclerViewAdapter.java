/*
 * Creates RecyclerView view holders by reflection. Each view type maps to a ViewHolderFactory
 * holding a layout and a holder constructor, and a separate map keeps an optional listener per
 * view type. onCreateViewHolder inflates the type's layout, builds the holder through its factory
 * and hands it the listener registered for that type, while onViewRecycled forwards to the
 * holder's recycle hook. Binding and type selection are left to subclasses, which register
 * factories with setViewHolderFactory.
 */
package ch.abacus.android.lib.viewmodel.recyclerview;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.AdapterChangeCallbacks;
import ch.abacus.android.lib.widget.viewmodel.AbstractViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

/**
 * Recycler view adapter base class.
 */
public abstract class BasicRecyclerViewAdapter extends RecyclerView.Adapter<BasicRecyclerViewAdapter.ViewHolder<? super Object, ? super Object>> implements AdapterChangeCallbacks {

    private static final String TAG = "ch.abacus.android.lib.viewmodel.recyclerview.BasicRecyclerViewAdapter";

    protected final Context context;
    protected final SparseArray<ViewHolderFactory> layoutViewHolderFactories = new SparseArray<>();
    /**
     * Keyed by view type, like layoutViewHolderFactories; values are untyped and handed to holders
     * as they are.
     */
    protected final SparseArray<Object> listeners = new SparseArray<>();  // ViewHolder listeners


    protected BasicRecyclerViewAdapter(Context context) {
        this.context = context;
    }


    public Context getContext() {
        return context;
    }


    /**
     * Sets the view holder listener for view type {@code viewType}. Overrides any previously set
     * listener for {@code viewType}.
     *
     * @param viewType view type
     * @param listener
     * @param <Listener>
     */
    public <Listener> void setViewHolderListener(int viewType, Listener listener) {
        // Affects only holders created afterwards, since onCreateViewHolder reads the listener
        // once, at creation.
        listeners.put(viewType, listener);
    }


    @Override
    public ViewHolder<Object, Object> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Expects a factory registered for viewType; the adapter is passed so that holders
        // declared with an adapter parameter receive it.
        ViewHolderFactory viewHolderFactory = getViewHolderFactory(viewType);
        ViewHolder holder = viewHolderFactory.createViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(viewHolderFactory.layout, parent, false));
        // Types without a registered listener get null here.
        holder.setListener(listeners.get(viewType));
        return holder;
    }

    @Override
    public void onViewRecycled(ViewHolder<? super Object, ? super Object> holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    private ViewHolderFactory getViewHolderFactory(int viewType) {
        return layoutViewHolderFactories.get(viewType);
    }

    protected void setViewHolderFactory(int position, ViewHolderFactory viewHolderFactory) {
        // The key is the view type later looked up by onCreateViewHolder; append acts like put
        // when the key is not above the current largest, so registering a type again replaces its
        // factory.
        layoutViewHolderFactories.append(position, viewHolderFactory);
        notifyDataSetChanged();
    }


    /**
     * Finds the holder constructor once, at registration, so creating a holder only needs
     * newInstance.
     */
    protected static final class ViewHolderFactory<Bean2, Listener> {
        protected Constructor<? extends ViewHolder<Bean2, Listener>> viewHolderConstructor;
        protected boolean constructWithAdapterReference = false;
        public int layout;

        public ViewHolderFactory(Class<?> clazz, Class<? extends InjectedViewHolder<Bean2, Listener>> viewHolder) {
            InjectContent content = viewHolder.getAnnotation(InjectContent.class);
            int layout = 0;
            if (content != null) {
                layout = content.value();
            }
            // A missing annotation and an annotation value of 0 are both rejected, so every
            // factory built this way has a usable layout.
            if (layout == 0) {
                throw new IllegalArgumentException(viewHolder + " does not specify a layout with @" + InjectContent.class.getSimpleName());
            }
            init(clazz, viewHolder, layout);
        }

        public ViewHolderFactory(Class<?> clazz, Class<? extends ViewHolder<Bean2, Listener>> viewHolder, int layout) {
            init(clazz, viewHolder, layout);
        }

        private void init(Class<?> clazz, Class<? extends ViewHolder<Bean2, Listener>> viewHolder, int layout) {
            this.layout = layout;
            // Walks from the given adapter class up through its adapter superclasses, looking for
            // a constructor taking (that class, View), the form a non-static inner holder class of
            // an adapter has. The first match wins and marks the factory to pass the adapter
            // along.
            while (clazz != null && BasicRecyclerViewAdapter.class.isAssignableFrom(clazz)) {
                // try with adapter reference first, then without
                try {
                    this.viewHolderConstructor = viewHolder.getDeclaredConstructor(clazz, View.class);
                    constructWithAdapterReference = true;
                    break;
                } catch (Exception e) {
                    clazz = clazz.getSuperclass();  // try super class(es)
                }
            }
            // Falls back to a plain (View) constructor; if neither form exists, registration
            // fails.
            if (this.viewHolderConstructor == null) {
                try {
                    this.viewHolderConstructor = viewHolder.getDeclaredConstructor(View.class);
                    constructWithAdapterReference = false;
                } catch (Exception e) {
                    // ignore
                }
            }
            if (this.viewHolderConstructor == null) {
                throw new IllegalArgumentException("Failed to obtain ViewHolder constructor for " + viewHolder);
            }
            // Non-public constructors are made accessible so that newInstance does not fail with
            // an access error.
            if (!Modifier.isPublic(this.viewHolderConstructor.getModifiers())) {
                // allow access to non-public constructors
                this.viewHolderConstructor.setAccessible(true);
            }
        }

        public ViewHolder<Bean2, Listener> createViewHolder(Object rcv, View view) {
            ViewHolder<Bean2, Listener> viewHolder = null;
            try {
                // For the two-argument constructor, rcv must be an instance of the class found
                // during init.
                if (constructWithAdapterReference) {
                    viewHolder = viewHolderConstructor.newInstance(rcv, view);
                } else {
                    viewHolder = viewHolderConstructor.newInstance(view);
                }
            } catch (InvocationTargetException ex) {
                String msg = "Failed to construct view holder of type " + viewHolderConstructor.getDeclaringClass();
                if (ex.getCause() != null) {
                    Log.e(TAG, msg, ex.getCause());
                    throw new IllegalStateException(msg, ex.getCause());
                } else {
                    Log.e(TAG, msg, ex);
                    throw new IllegalStateException(msg, ex);
                }
            } catch (Exception ex) {
                String msg = "Failed to construct view holder of type " + viewHolderConstructor.getDeclaringClass();
                Log.e(TAG, msg, ex);
                throw new IllegalStateException(msg, ex);
            }
            return viewHolder;
        }
    }


    /**
     * An item view holder with an optional listener.
     *
     * @param <Item>     item type
     * @param <Listener> listener type
     */
    public static abstract class ViewHolder<Item, Listener> extends RecyclerView.ViewHolder implements AbstractViewHolder {

        private Listener listener;
        /**
         * Holds whatever was last passed to setItem, so click handlers can read the bound item
         * back through getItem.
         */
        private Item item;


        public ViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void recycle() {
            // default impl
        }


        public abstract void bind(Item item, int position);


        public void setItem(Item item) {
            this.item = item;
        }

        public Item getItem() {
            return item;
        }


        public Listener getListener() {
            return listener;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }
    }
}
