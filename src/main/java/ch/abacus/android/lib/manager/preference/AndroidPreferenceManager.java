/*
 * Lets callers address preferences by Android string resource id. Each int overload resolves the
 * id with Context.getString and passes it to the string-keyed method of the same name, so storage,
 * defaults, parsing and change notification behave exactly as for the resolved key. An id with no
 * string resource makes Context.getString throw Resources.NotFoundException before the store is
 * accessed.
 */
package ch.abacus.android.lib.manager.preference;

import android.content.Context;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * String based preference manager that additionally accepts Android string resource ids as preference keys.
 */
@SuppressWarnings("unused")
public abstract class AndroidPreferenceManager extends StringBasedPreferenceManager {
    /**
     * Used here only to turn resource ids into key strings.
     */
    protected final Context context;

    protected AndroidPreferenceManager(final Context context) {
        this.context = context;
    }

    public Map<String, String> getRawSelectableValues(final int key) {
        return getRawSelectableValues(context.getString(key));
    }

    public String getSelectableValueLabel(final int key, final String rawValue) {
        return getSelectableValueLabel(context.getString(key), rawValue);
    }

    /**
     * Returns the raw default from getRawDefaultValue, not the stored value; get(int) below
     * returns the stored value and falls back to this default.
     */
    public String getDefaultValue(final int key) {
        return getRawDefaultValue(context.getString(key));
    }

    /**
     * Like every put here, notifies listeners of the resolved key only when the store reports the
     * write as done.
     */
    public void putString(final int key, final String value) {
        putString(context.getString(key), value);
    }

    public void putBoolean(final int key, final boolean value) {
        putBoolean(context.getString(key), value);
    }

    public void putInt(final int key, final int value) {
        putInt(context.getString(key), value);
    }

    public void putLong(final int key, final long value) {
        putLong(context.getString(key), value);
    }

    public void putFloat(final int key, final float value) {
        putFloat(context.getString(key), value);
    }

    public void putDouble(final int key, final double value) {
        putDouble(context.getString(key), value);
    }

    public void putBigInteger(final int key, final BigInteger value) {
        putBigInteger(context.getString(key), value);
    }

    public void putBigDecimal(final int key, final BigDecimal value) {
        putBigDecimal(context.getString(key), value);
    }

    public String getString(final int key) {
        return getString(context.getString(key));
    }

    public String getString(final int key, final String defaultValue) {
        return getString(context.getString(key), defaultValue);
    }

    /**
     * A missing key with no default reads as false, and so does any stored text other than "true"
     * in any letter case.
     */
    public boolean getBoolean(final int key) {
        return getBoolean(context.getString(key));
    }

    public boolean getBoolean(final int key, final boolean defaultValue) {
        return getBoolean(context.getString(key), defaultValue);
    }

    public Boolean getBooleanOrNull(final int key) {
        return getBooleanOrNull(context.getString(key));
    }

    /**
     * Missing, empty or unparseable text yields 0; getIntOrNull yields null in those cases.
     */
    public int getInt(final int key) {
        return getInt(context.getString(key));
    }

    public int getInt(final int key, final int defaultValue) {
        return getInt(context.getString(key), defaultValue);
    }

    public Integer getIntOrNull(final int key) {
        return getIntOrNull(context.getString(key));
    }

    public long getLong(final int key) {
        return getLong(context.getString(key));
    }

    public long getLong(final int key, final long defaultValue) {
        return getLong(context.getString(key), defaultValue);
    }

    public Long getLongOrNull(final int key) {
        return getLongOrNull(context.getString(key));
    }

    public BigInteger getBigInteger(final int key) {
        return getBigInteger(context.getString(key));
    }

    public BigInteger getBigInteger(final int key, final BigInteger defaultValue) {
        return getBigInteger(context.getString(key), defaultValue);
    }

    /**
     * Falls back to BigDecimal.ZERO, while the BIG_DECIMAL Preference from getPreference reads a
     * missing value as null.
     */
    public BigDecimal getBigDecimal(final int key) {
        return getBigDecimal(context.getString(key));
    }

    public BigDecimal getBigDecimal(final int key, final BigDecimal defaultValue) {
        return getBigDecimal(context.getString(key), defaultValue);
    }

    public void put(final int key, final String value) {
        put(context.getString(key), value);
    }

    public String get(final int key) {
        return get(context.getString(key));
    }

    /**
     * Listeners are notified only when the store reports that the key was removed.
     */
    public void remove(final int key) {
        remove(context.getString(key));
    }

    public boolean contains(final int key) {
        return contains(context.getString(key));
    }

    /**
     * Each call registers a new listener under the resolved key; call unregister on the result
     * when it is no longer needed.
     */
    public <T> Preference<T> getPreference(final Type<T> type, final int key) {
        return getPreference(type, context.getString(key));
    }
}
