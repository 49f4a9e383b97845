package ch.abacus.android.lib.viewmodel.itemview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.widget.ItemView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * @param <Item> The bean used to represent the data for the whole ItemView
 */
public class ItemViewAdapter<Item> extends ItemView.Adapter<Item> {
	private static final String TAG = ItemViewAdapter.class.getName();

	private Item item;
	/**
	 * Listeners are keyed by the exact holder class. A listener stored for a superclass is not
	 * found for a subclass.
	 */
	private final Map<Class<? extends ItemView.ViewHolder<?, ?>>, Object> listeners = new HashMap<>();
	private boolean nullable = true;
	protected final ViewHolderFactory<Item, ?> viewHolderFactory;

	/**
	 * @param context         The context used for inflation
	 * @param layout          The layout that is inflated my this adapter to represent its content
	 * @param viewHolderClass The class of the view holder that create on inflated view
	 */
	public <Listener> ItemViewAdapter(Context context, int layout, Class<? extends ItemView.ViewHolder<Item, Listener>> viewHolderClass) {
		viewHolderFactory = new ViewHolderFactory<>(getClass(), viewHolderClass, layout);
	}

	/**
	 * @param context         The context used for inflation
	 * @param viewHolderClass The class of the view holder that determines the layout and is created on inflated view
	 */
	public <Listener> ItemViewAdapter(Context context, Class<? extends InjectedItemViewHolder<Item, Listener>> viewHolderClass) {
		viewHolderFactory = new ViewHolderFactory<>(getClass(), viewHolderClass);
	}

	/**
	 * @return True if this adapter supports item that are null.
	 */
	public boolean isNullable() {
		return nullable;
	}

	/**
	 * @param nullable Flag to determine if this adapter supports item that are null.
	 */
	public void setNullable(boolean nullable) {
		this.nullable = nullable;
		notifyDataChanged();
	}

	/**
	 * @return The item that is represented by this adapter.
	 */
	@Override
	public Item getItem() {
		return item;
	}

	/**
	 * Set the item that is represented by this adapter.
	 *
	 * @param item The item
	 */
	@Override
	public void setItem(Item item) {
		this.item = item;
		notifyDataChanged();
	}

	/**
	 * Set a listener used by view holder of type {@code viewHolderClass}.
	 *
	 * @param viewHolderClass              The class of the view holder to set the listener for.
	 * @param viewHolderListener The listener
	 * @param <Bean>               the type of the bean processed by the view holder
	 * @param <Listener>           the type of the listener used by the view holder.
	 */
	public <Bean, Listener> void setViewHolderListener(Class<? extends ItemView.ViewHolder<Bean, Listener>> viewHolderClass, Listener viewHolderListener) {
		listeners.put(viewHolderClass, viewHolderListener);
		notifyDataChanged();
	}

	/**
	 * Ignores the type; this works only because every view type is 0.
	 */
	private ViewHolderFactory getLayoutViewMapping(int type) {
		return viewHolderFactory;
	}

	/**
	 * Retrieves the listener for the view holder of type {@code viewHolderClass}.
	 *
	 * @param viewHolderClass The class of the view holder to obtain the listener for
	 * @param <Bean>          the type of the bean processed by the view holder
	 * @param <Listener>      the type of the listener used by the view holder.
	 * @return The listener
	 */
	public <Bean, Listener> Listener getViewHolderListener(Class<? extends ItemView.ViewHolder<Bean, Listener>> viewHolderClass) {
		return (Listener) listeners.get(viewHolderClass);
	}

	@Override
	public ItemView.ViewHolder<? super Object, ? super Object> onCreateViewHolder(ViewGroup parent, int viewType) {
		final ViewHolderFactory vhm = getLayoutViewMapping(viewType);
		ItemView.ViewHolder<? super Object, ? super Object> viewHolder = vhm
				.createViewHolder(this, LayoutInflater
						.from(parent.getContext())
						.inflate(vhm.layout, parent, false));

		// Set when the holder is created, so it has its listener before it is first bound.
		viewHolder.setListener(getViewHolderListener((Class<InjectedItemViewHolder<Object, Object>>) viewHolder.getClass()));
		return viewHolder;
	}

	@Override
	public void bindViewHolder(ItemView.ViewHolder viewHolder, Object _data) {
		// Set again on every bind, so a listener changed after creation reaches holders that
		// already exist.
		viewHolder.setListener(getViewHolderListener((Class<ItemView.ViewHolder<Object, Object>>) viewHolder.getClass()));
		viewHolder.setItem(_data);
		viewHolder.bind(_data);
	}

	@Override
	public int getItemViewType(Object data) {
		return 0;
	}

	private static class ViewHolderFactory<Bean, Listener> {

		public int index;
		public int layout;

		private Constructor<? extends ItemView.ViewHolder<Bean, Listener>> viewHolderConstructor;
		private Object viewHolderConstructorArg;
		private boolean constructWithAdapterReference = false;

		public ViewHolderFactory(Class<?> adapterClass, Class<? extends InjectedItemViewHolder<Bean, Listener>> viewHolderClass) {
			int layout = 0;

			final InjectContent annotation = viewHolderClass.getAnnotation(InjectContent.class);
			if (annotation != null) {
				layout = annotation.value();
			}
			// A missing annotation and a value of 0 both mean no layout. 0 is never a valid
			// layout, so construction fails at once rather than when the view is inflated.
			if (layout == 0) {
				throw new IllegalArgumentException(viewHolderClass + " does not specify a layout with " + InjectContent.class.getSimpleName());
			}
			init(adapterClass, viewHolderClass, layout);
		}

		public ViewHolderFactory(Class<?> adapterClass, Class<? extends ItemView.ViewHolder<Bean, Listener>> viewHolderClass, int layout) {
			init(adapterClass, viewHolderClass, layout);
		}

		private void init(Class<?> adapterClass, Class<? extends ItemView.ViewHolder<Bean, Listener>> viewHolderClass, int layout) {
			this.layout = layout;
			// prefer a constructor taking the adapter (or one of its superclasses) and the view
			while (adapterClass != null && ItemViewAdapter.class.isAssignableFrom(adapterClass)) {
				try {
					viewHolderConstructor = viewHolderClass.getDeclaredConstructor(adapterClass, View.class);
					constructWithAdapterReference = true;
					break;
				} catch (Exception _e) {
					// no op
				}
				adapterClass = adapterClass.getSuperclass();
			}
			if (viewHolderConstructor == null) {
				try {
					// Falls back to a constructor taking only the View; the adapter is then not
					// passed in.
					viewHolderConstructor = viewHolderClass.getDeclaredConstructor(View.class);
					constructWithAdapterReference = false;
				} catch (Exception _e) {
					// no op
				}
			}
			if (viewHolderConstructor == null) {
				throw new IllegalArgumentException("Failed to obtain ViewHolder constructor for " + viewHolderClass);
			}
			if (!Modifier.isPublic(viewHolderConstructor.getModifiers())) {
				// Lets holders declare private or package constructors, for example in nested
				// classes.
				viewHolderConstructor.setAccessible(true);
			}

		}

		public ItemView.ViewHolder<Bean, Listener> createViewHolder(Object _adapter, View view) {
			ItemView.ViewHolder<Bean, Listener> vh;
			try {
				if (constructWithAdapterReference) {
					vh = viewHolderConstructor.newInstance(_adapter, view);
				} else {
					vh = viewHolderConstructor.newInstance(view);
				}
			} catch (InvocationTargetException e) {
				String msg = "Failed to construct view holder of type " + viewHolderConstructor.getDeclaringClass();
				// Logs and wraps the exception the constructor threw rather than the reflection
				// wrapper, so the real cause comes first in the trace.
				if (e.getCause() != null) {
					Log.e(TAG, msg, e.getCause());
					throw new IllegalStateException(msg, e.getCause());
				}
				Log.e(TAG, msg, e);
				throw new IllegalStateException(msg, e);
			} catch (Exception e) {
				String msg = "Failed to construct view holder of type " + viewHolderConstructor.getDeclaringClass();
				Log.e(TAG, msg, e);
				throw new IllegalStateException(msg, e);
			}
			return vh;
		}
	}

}
