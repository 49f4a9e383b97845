package ch.abacus.android.lib.viewmodel.forms.list;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Adapter for the {@link RecyclerView} component. This adapter does only support enabling of the {@link RecyclerView}
 * and does not support setting data to the component.
 *
 * @param <T> type of the component input
 */
public class RecyclerViewComponentAdapter<T> extends BasicComponentAdapter<RecyclerView, Integer, T> implements
        RecyclerView.OnItemTouchListener {

    /**
     * Creates a recycler view component adapter, which converts component value and input with the specified
     * converters. Also provides methods for serializing and deserializing values with specified {@link Serializer}.
     *
     * @param converter  Converter to convert between input and value.
     * @param serializer Serializer to serialize and deserialize values.
     */
    public RecyclerViewComponentAdapter(final Converter<Integer, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    protected void onInputSet(final Integer input, boolean updateValue) {
        // Not in use
    }

    @Override
    protected Integer getInput() {
        // Always null, since this adapter never reads data from the view; only the enabled state
        // is bridged.
        return null; // Not in use
    }

    @Override
    protected void onConverterChanged(final Converter<Integer, T> converter) {
        // Not in use
    }

    @Override
    protected void onAdapterAttached(RecyclerView component) {
        component.addOnItemTouchListener(this);
    }

    @Override
    protected void onAdapterDetached(RecyclerView component) {
        component.removeOnItemTouchListener(this);
    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {
        // Not in use
    }

    @Override
    public void onEditableSet(boolean editable) {
        // The component is null while no view is attached, so editable changes are dropped until
        // attachment.
        if (component != null) {
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        // Reports false when no view is attached, as there is nothing to interact with.
        return component != null && component.isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent e) {
        // Touches are intercepted while the list is disabled, so its children receive no events
        // when the list is not editable.
        return !rv.isEnabled();
    }

    @Override
    public void onTouchEvent(final RecyclerView rv, final MotionEvent e) {
        // Not in use
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
        // Not in use
    }
}
