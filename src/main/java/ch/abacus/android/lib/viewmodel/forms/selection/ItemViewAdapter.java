package ch.abacus.android.lib.viewmodel.forms.selection;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.ItemView;

import java.util.Set;

/**
 * Adapter for the {@link ItemView} component.
 *
 * @param <T> type of the component input
 */
public class ItemViewAdapter<T> extends BasicComponentAdapter<ItemView, T, T> implements ItemView.OnItemSelectedListener {

    /**
     * Creates a item view component adapter, which converts component value and input with the specified converters.
     * Also provides methods for serializing and deserializing values with specified {@link Serializer}.
     *
    * @param converter  Converter to convert between input and value.
     * @param serializer Serializer to serialize and deserialize values.
     */
    public ItemViewAdapter(final Converter<T, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onItemSet(final ItemView view, final Object item) {
        // Unchecked cast; the item must already be of type T, or a ClassCastException surfaces
        // later where T is used.
        updateInput((T) item, true);
        finishInput();
    }

    @Override
    protected void onInputSet(final T input, boolean updateValue) {
        if (component != null) {
            // The item is stored in the view's inner adapter; with no adapter set, the input is
            // silently dropped.
            ItemView.Adapter adapter = component.getAdapter();
            if (adapter != null) {
                adapter.setItem(input);
            }
        }
    }

    @Override
    protected T getInput() {
        // Unlike onInputSet, there is no null check on the inner adapter here, so a view without
        // one throws.
        return (component != null) ? (T) component.getAdapter().getItem() : null;
    }

    @Override
    protected void onConverterChanged(final Converter<T, T> converter) {
        // Not in use
    }

    @Override
    protected void onErrorsChanged(final Set<ValidationError> errors) {
        // Not in use
    }

    @Override
    protected void onAdapterAttached(final ItemView component) {
        component.setOnItemSelectedListener(this);
    }

    @Override
    protected void onAdapterDetached(final ItemView component) {
        component.setOnItemSelectedListener(null);
    }

    @Override
    public void onEditableSet(final boolean editable) {
        if (component != null) {
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        return component != null && component.isEnabled();
    }
}
