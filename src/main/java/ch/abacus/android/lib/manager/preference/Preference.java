package ch.abacus.android.lib.manager.preference;

/**
 * Interface definition of a preference.
 *
 * @param <T> Type of the preference
 */
public interface Preference<T> {

    /**
     * Get the preferences value
     *
     * @return Current preference value
     */
    T get();

    /**
     * Set the preferences value
     *
     * @param value New preference value
     */
    void set(T value);

    /**
     * Add a change listener to follow the state of the preferences
     *
     * @param listener New change listener
     * @return TRUE if the listener has been registered, FALSE if there was already one registered for this
     * preference
     */
    boolean addChangeListener(ChangeListener<T> listener);

    /**
     * Remove a change listener from the preferences
     *
     * @param listener Change listener to remove
     * @return TRUE if a change listener was removed, otherwise FALSE
     */
    boolean removeChangeListener(final ChangeListener<T> listener);

    /**
     * Unregister all change listeners for this preference
     */
    void unregister();

    /**
     * Callback when a preference has changed.
     *
     * @param <T> Type of the preference
     */
    interface ChangeListener<T> {
        /**
         * Call if a change in the preference occurs
         *
         * @param key   Preference key
         * @param value Current value of the preference
         */
        void onPreferenceChanged(final String key, final T value);
    }
}
