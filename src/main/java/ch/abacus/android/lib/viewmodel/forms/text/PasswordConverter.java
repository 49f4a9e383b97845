package ch.abacus.android.lib.viewmodel.forms.text;

import ch.abacus.android.lib.viewmodel.conversion.ConverterType;

/**
 * Converts from {@code String} to {@code String}.
 */
public class PasswordConverter extends TextConverter {

    @Override
    public ConverterType getType() {
        // Same conversion as plain text; only the type differs, which lets the edit adapter set
        // the password variation.
        return ConverterType.TEXT_PASSWORD;
    }

}
