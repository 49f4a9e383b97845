/*
 * Declares typed reads and writes over a key-value store together with per-key change
 * notification. Each value type has plain and defaulted getters, and some also have null-returning
 * ones. getPreference wraps one key in a cached, observable object chosen by a Type token, and
 * listeners hear of every write or removal to the keys they registered for.
 */
package ch.abacus.android.lib.manager.preference;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Typed access to a key-value preference store with change notification.
 */
public interface PreferenceManager {

    /**
     * Called after the value of a key was written or removed.
     */
    interface ChangeListener {
        void onPreferenceChanged(String key);
    }

    /**
     * Value type of a {@link Preference}; only the constants below exist.
     *
     * @param <T> value type
     */
    final class Type<T> {
        /**
         * The private constructor limits the tokens to the constants below; the type parameter
         * only fixes the value type of the Preference that getPreference returns.
         */
        private Type() {
        }
    }

    /**
     * Interface fields are implicitly public static final, so each token is one shared instance;
     * there is no token for int, float or BigInteger values.
     */
    Type<Boolean> BOOLEAN = new Type<>();
    Type<String> STRING = new Type<>();
    Type<Long> LONG = new Type<>();
    Type<Double> DOUBLE = new Type<>();
    Type<BigDecimal> BIG_DECIMAL = new Type<>();

    /**
     * Registers the listener for the given keys (no key: every key), replacing its earlier keys.
     *
     * @return true if the registration changed
     */
    boolean addChangeListener(ChangeListener listener, String... keys);

    /**
     * @return true if the listener was registered
     */
    boolean removeChangeListener(ChangeListener listener);

    /**
     * A cached, observable view of one key; unset keys read as null.
     */
    <T> Preference<T> getPreference(Type<T> type, String key);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putBigDecimal(String key, BigDecimal value);

    void putBigInteger(String key, BigInteger value);

    String getString(String key);

    String getString(String key, String defaultValue);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    /**
     * The boxed return lets an unset key come back as null, which the primitive getters cannot
     * express.
     */
    Boolean getBooleanOrNull(String key);

    int getInt(String key);

    int getInt(String key, int defaultValue);

    Integer getIntOrNull(String key);

    long getLong(String key);

    long getLong(String key, long defaultValue);

    Long getLongOrNull(String key);

    float getFloat(String key);

    float getFloat(String key, float defaultValue);

    Float getFloatOrNull(String key);

    double getDouble(String key);

    double getDouble(String key, double defaultValue);

    Double getDoubleOrNull(String key);

    BigDecimal getBigDecimal(String key);

    BigDecimal getBigDecimal(String key, BigDecimal defaultValue);

    BigInteger getBigInteger(String key);

    BigInteger getBigInteger(String key, BigInteger defaultValue);

    void remove(String key);

    boolean contains(String key);
}
