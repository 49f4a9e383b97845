/*
 * Drives a Material TextInputLayout by wrapping an EditTextAdapter, which is attached to the
 * layout's EditText. Value, state, editability and change-listener calls pass straight to that
 * inner adapter. This wrapper handles only the hint, the nullable flag that adds the required
 * suffix to the hint, and the display of validation errors on the layout. setErrors uses the
 * layout directly, so attachTo must run first; a hint set before attaching is stored and applied
 * by attachTo.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.view.View;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.base.ComponentUtils;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Collection;
import java.util.Objects;

public class TextInputLayoutAdapter<T> implements ComponentAdapter<TextInputLayout, CharSequence, T> {

	/**
	 * Inner adapter that holds the value, the state and the converter; it is created in the
	 * constructor and only delegated to after that.
	 */
	private EditTextAdapter<T> editTextAdapter;
	private TextInputLayout textInputLayout;
	/**
	 * Hint text without the required suffix; updateHint adds the suffix when it is needed.
	 */
	private CharSequence hint;
	/**
	 * Kept here as well as in the inner adapter because updateHint reads it to choose the suffix.
	 */
	private boolean nullable = true;

	public TextInputLayoutAdapter(EditTextAdapter.InputMode inputMode, Converter<CharSequence, T> converter,
	                              Serializer<T, Object> serializer) {
		this.editTextAdapter = new EditTextAdapter<>(inputMode, converter, serializer);
	}

	public TextInputLayoutAdapter(Converter<CharSequence, T> converter, Serializer<T, Object> serializer) {
		this(EditTextAdapter.DEFAULT_MODE, converter, serializer);
	}

	@Override
	public int getState() {
		return editTextAdapter.getState();
	}

	@Override
	public void setState(int state) {
		editTextAdapter.setState(state);
	}

	@Override
	public void setChangeListener(ChangeListener<T> changeListener) {
		editTextAdapter.setChangeListener(changeListener);
	}

	@Override
	public T getInitialValue() {
		return editTextAdapter.getInitialValue();
	}

	@Override
	public void setInitialValue(T value) {
		editTextAdapter.setInitialValue(value);
	}

	@Override
	public T getDefaultValue() {
		return editTextAdapter.getDefaultValue();
	}

	@Override
	public void setDefaultValue(T value) {
		editTextAdapter.setDefaultValue(value);
	}

	@Override
	public T getCurrentValue() {
		return editTextAdapter.getCurrentValue();
	}

	@Override
	public void setCurrentValue(T value, boolean track, boolean mapToComponent) {
		editTextAdapter.setCurrentValue(value, track, mapToComponent);
	}

	@Override
	public T getValue() {
		return editTextAdapter.getValue();
	}

	@Override
	public void reset(T value) {
		editTextAdapter.reset(value);
	}

	@Override
	public void resetState(T value) {
		editTextAdapter.resetState(value);
	}

	@Override
	public void setEditable(boolean editable) {
		editTextAdapter.setEditable(editable);
	}

	@Override
	public void setVisibility(int visibility) {
		editTextAdapter.setVisibility(visibility);
	}

	@Override
	public boolean isActive() {
		return editTextAdapter.isActive();
	}

	@Override
	public boolean isEditable() {
		return editTextAdapter.isEditable();
	}

	@Override
	public boolean hasChanged() {
		return editTextAdapter.hasChanged();
	}

	@Override
	public void setNullable(boolean nullable) {
		// Forwarding and rebuilding the hint happen only on a real change, so repeated calls with
		// the same flag leave the layout untouched.
		if (nullable != this.nullable) {
			this.nullable = nullable;
			editTextAdapter.setNullable(nullable);
			updateHint();
		}
	}

	@Override
	public boolean isNullable() {
		return editTextAdapter.isNullable();
	}

	@Override
	public boolean isNull() {
		return editTextAdapter.isNull();
	}

	@Override
	public boolean isDefault() {
		return editTextAdapter.isDefault();
	}

	@Override
	public boolean isNullOrDefault() {
		return editTextAdapter.isNullOrDefault();
	}

	@Override
	public void attachTo(TextInputLayout textInputLayout) {
		this.textInputLayout = textInputLayout;
		editTextAdapter.attachTo(this.textInputLayout.getEditText());
		if (this.textInputLayout.getEditText() != null) {
			// A hint already set on the EditText replaces any hint stored earlier through setHint,
			// e.g. setHint("Name") and then an EditText hinted "Email" shows "Email"; with no
			// EditText hint the stored one is kept.
			if (this.textInputLayout.getEditText().getHint() != null) {
				hint = this.textInputLayout.getEditText().getHint();
			}
		}
		updateHint();
	}

	@Override
	public View getComponent() {
		return textInputLayout;
	}

	@Override
	public void refresh() {
		editTextAdapter.refresh();
	}

	@Override
	public void setConverter(Converter<CharSequence, T> converter) {
		editTextAdapter.setConverter(converter);
	}

	@Override
	public Converter<CharSequence, T> getConverter() {
		return editTextAdapter.getConverter();
	}

	@Override
	public Serializer<T, Object> getSerializer() {
		return editTextAdapter.getSerializer();
	}

	@Override
	public void setHint(int resid) {
		CharSequence value = null;
		// A resid of 0 clears the hint to null; otherwise the context comes from the inner
		// adapter's component, so this needs attachTo first.
		if (resid != 0) {
			value = editTextAdapter.getComponent().getContext().getText(resid);
		}
		setHint(value);
	}

	@Override
	public void setHint(CharSequence value) {
		// Objects.equals treats two nulls as equal, so clearing an already empty hint does
		// nothing.
		if (!Objects.equals(hint, value)) {
			hint = value;
			updateHint();
		}
	}

	@Override
	public void setErrors(Collection<ValidationError> errors) {
		// All errors are merged into one text, which the layout shows as its error.
		CharSequence errorString = ValidationError.createErrorText(errors);
		textInputLayout.setError(errorString);
	}

	private void updateHint() {
		// A non-nullable field counts as required, so its hint gets the suffix.
		// Before attachTo there is no layout yet; attachTo applies the stored hint later.
		if (textInputLayout == null) {
			return;
		}
		textInputLayout.setHint(ComponentUtils.createHintWithSuffix(hint, !nullable));
	}
}
