package ch.abacus.android.lib.manager.preference;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Preference manager that stores every preference value as a string. Subclasses provide the actual preference
 * storage. Values that cannot be parsed into the requested type are reported as the given default value.
 */
@SuppressWarnings("unused")
public abstract class StringBasedPreferenceManager extends AbstractPreferenceManager {

    @Override
    public void putString(final String key, final String value) {
        // All typed putters funnel through put(), which notifies listeners only when the write
        // succeeds.
        put(key, value);
    }

    @Override
    public void putBoolean(final String key, final boolean value) {
        put(key, Boolean.toString(value));
    }

    @Override
    public void putInt(final String key, final int value) {
        put(key, Integer.toString(value));
    }

    @Override
    public void putLong(final String key, final long value) {
        put(key, Long.toString(value));
    }

    @Override
    public void putFloat(final String key, final float value) {
        put(key, Float.toString(value));
    }

    @Override
    public void putDouble(final String key, final double value) {
        put(key, Double.toString(value));
    }

    @Override
    public void putBigDecimal(final String key, final BigDecimal value) {
        // Engineering notation keeps an exponent that is a multiple of three; new BigDecimal
        // parses it back to an equal value.
        put(key, value != null ? value.toEngineeringString() : null);
    }

    @Override
    public void putBigInteger(final String key, final BigInteger value) {
        // Radix 10 matches what new BigInteger(String) expects when reading back.
        put(key, value != null ? value.toString(10) : null);
    }

    @Override
    public String getString(final String key) {
        return getString(key, null);
    }

    @Override
    public String getString(final String key, final String defaultValue) {
        String value = get(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        final String value = get(key);
        // Any stored text other than "true" (case-insensitive) reads as false, never as the
        // default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    @Override
    public Boolean getBooleanOrNull(final String key) {
        final String value = get(key);
        return value != null ? Boolean.parseBoolean(value) : null;
    }

    @Override
    public int getInt(final String key) {
        return getInt(key, 0);
    }

    @Override
    public int getInt(final String key, final int defaultValue) {
        String value = get(key);
        try {
            // Empty or unparsable text yields the default; e.g. "12a" or "3000000000" (out of int
            // range) give defaultValue.
            return !TextUtils.isEmpty(value) ? Integer.parseInt(value) : defaultValue;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return defaultValue;
        }
    }

    @Override
    public Integer getIntOrNull(final String key) {
        String value = get(key);
        try {
            return !TextUtils.isEmpty(value) ? Integer.parseInt(value) : null;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return null;
        }
    }

    @Override
    public long getLong(final String key) {
        return getLong(key, 0);
    }

    @Override
    public long getLong(final String key, final long defaultValue) {
        String value = get(key);
        try {
            // Decimal text such as "1.5" fails Long.parseLong and yields the default.
            return !TextUtils.isEmpty(value) ? Long.parseLong(value) : defaultValue;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return defaultValue;
        }
    }

    @Override
    public Long getLongOrNull(final String key) {
        final String value = get(key);
        try {
            return !TextUtils.isEmpty(value) ? Long.parseLong(value) : null;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return null;
        }
    }

    @Override
    public float getFloat(final String key) {
        return getFloat(key, 0F);
    }

    @Override
    public float getFloat(final String key, final float defaultValue) {
        String value = get(key);
        try {
            return !TextUtils.isEmpty(value) ? Float.parseFloat(value) : defaultValue;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return defaultValue;
        }
    }

    @Override
    public Float getFloatOrNull(final String key) {
        final String value = get(key);
        try {
            return !TextUtils.isEmpty(value) ? Float.parseFloat(value) : null;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return null;
        }
    }

    @Override
    public double getDouble(final String key) {
        return getDouble(key, 0D);
    }

    @Override
    public double getDouble(final String key, final double defaultValue) {
        String value = get(key);
        try {
            return !TextUtils.isEmpty(value) ? Double.parseDouble(value) : defaultValue;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return defaultValue;
        }
    }

    @Override
    public Double getDoubleOrNull(final String key) {
        final String value = get(key);
        try {
            return !TextUtils.isEmpty(value) ? Double.parseDouble(value) : null;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return null;
        }
    }

    @Override
    public BigDecimal getBigDecimal(final String key) {
        // Missing or unparsable values read as BigDecimal.ZERO, not null.
        return getBigDecimal(key, BigDecimal.ZERO);
    }

    @Override
    public BigDecimal getBigDecimal(final String key, final BigDecimal defaultValue) {
        String value = get(key);
        try {
            return !TextUtils.isEmpty(value) ? new BigDecimal(value) : defaultValue;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return defaultValue;
        }
    }

    @Override
    public BigInteger getBigInteger(final String key) {
        return getBigInteger(key, BigInteger.ZERO);
    }

    @Override
    public BigInteger getBigInteger(final String key, final BigInteger defaultValue) {
        String value = get(key);
        try {
            return !TextUtils.isEmpty(value) ? new BigInteger(value) : defaultValue;
        } catch (final NumberFormatException ex) { // NOPMD NOSONAR
            return defaultValue;
        }
    }

    /**
     * Put a raw value into the preference store
     *
     * @param key   of the preference
     * @param value of the preference
     */
    public final void put(final String key, final String value) {
        // Listeners hear about a write only when doPut returns true.
        if (doPut(key, value)) {
            notifyPreferenceChanged(key);
        }
    }

    /**
     * Read the raw value from the preference store, falling back to the raw default value.
     *
     * @param key of which the value is returned
     * @return value, default value or null if neither exists
     */
    public final String get(final String key) {
        // A stored value wins; only when none is stored is the raw default used, so defaults also
        // feed every typed getter.
        final String value = doGet(key);
        if (value == null) {
            return getRawDefaultValue(key);
        }
        return value;
    }

    /**
     * Removes an preference from the preference store.
     *
     * @param key of the preference to delete
     */
    @Override
    public final void remove(final String key) {
        // Removing a missing key sends no notification.
        if (doRemove(key)) {
            notifyPreferenceChanged(key);
        }
    }

    /**
     * Checks for existing preference in the preference store.
     *
     * @param key of which the value is checked for existence
     * @return true if the preference contains the key, otherwise false
     */
    @Override
    public abstract boolean contains(String key);

    /**
     * Read the value from the actual preference store without default preference values.
     *
     * @param key of which the value is returned
     * @return value or null if the preference does not exist
     */
    protected abstract String doGet(String key);

    /**
     * Perform the delete operation in actual preference store.
     *
     * @param key of the preference that should be deleted
     * @return TRUE if the preference was removed, FALSE otherwise
     */
    protected abstract boolean doRemove(String key);

    /**
     * Writes a value into the actual preference store.
     *
     * @param key   of the preference
     * @param value of the preference
     * @return TRUE in the value was written successfully, FALSE otherwise
     */
    protected abstract boolean doPut(String key, String value);

    public abstract Map<String, String> getRawSelectableValues(final String key);

    public abstract String getSelectableValueLabel(final String key, final String rawValue);

    /**
     * Read default value for a key.
     *
     * @param key of the preference
     * @return default value or null if not preference default could be found
     */
    public abstract String getRawDefaultValue(final String key);

    /**
     * Load default preferences into preference store.
     */
    public abstract void loadDefaults(final boolean store, final boolean notifyManager);
}
