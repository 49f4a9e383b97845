/*
 * Keeps a registry of change listeners per preference key, where the null key stands for every
 * key, and turns a type plus key into a typed Preference object. Subclasses report store changes
 * through notifyPreferenceChanged, which calls the matching registry listeners. Each Preference
 * built by getPreference is itself such a listener: a store change marks its cached value stale
 * and forwards the reread value to its own listeners. The registry map is guarded by locking on
 * the map itself.
 */
package ch.abacus.android.lib.manager.preference;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract implementation of the {@link PreferenceManager} interface.
 */
public abstract class AbstractPreferenceManager implements PreferenceManager {
    /**
     * Key to its listeners; the null key holds listeners for every key. Entries whose set becomes
     * empty are removed. A listener sits either under null or under specific keys, never both.
     */
    private final Map<String, Set<ChangeListener>> changeListeners = new LinkedHashMap<>();

    @Override
    public boolean addChangeListener(final ChangeListener listener, final String... keys) {
        // No keys, or any null key, means every key; e.g. (l, "a", null) registers l only under
        // null and does not keep "a".
        boolean listenToEverything = keys.length == 0;
        for (final String key : keys) {
            if (key == null) {
                listenToEverything = true;
                break;
            }
        }

        final Set<String> changedKeys;
        if (listenToEverything) {
            changedKeys = new HashSet<>(1);
            changedKeys.add(null);
        } else {
            changedKeys = new HashSet<>(keys.length);
            Collections.addAll(changedKeys, keys);
        }
        // This replaces the listener's keys rather than extending them: registering l for "a" and
        // then for "b" leaves it only under "b".
        return setChangeListener(listener, changedKeys);
    }

    @Override
    public boolean removeChangeListener(final ChangeListener listener) {
        // An empty key set makes setChangeListener drop the listener from every entry and create
        // no new ones.
        return setChangeListener(listener, Collections.<String>emptySet());
    }

    /**
     * Sets the change listener for specific keys
     *
     * @param listener to set
     * @param keys     to listen for
     * @return whether the listeners were changed
     */
    private boolean setChangeListener(final ChangeListener listener, final Set<String> keys) {
        // Throws NullPointerException for a null listener before the map is touched.
        Objects.requireNonNull(listener);
        synchronized (changeListeners) {
            boolean changed = false;

            for (final Iterator<Map.Entry<String, Set<ChangeListener>>> iterator = changeListeners.entrySet()
                    .iterator(); iterator.hasNext(); ) {
                final Map.Entry<String, Set<ChangeListener>> entry = iterator.next();
                // Removing a matched key from keys leaves only the keys that still lack an entry,
                // and the second loop creates those entries.
                if (keys.remove(entry.getKey())) {
                    Set<ChangeListener> keyChangeListeners = entry.getValue();
                    if (keyChangeListeners == null) {
                        keyChangeListeners = new LinkedHashSet<>();
                        entry.setValue(keyChangeListeners);
                    }
                    // The result is true if any add or remove altered a set, so it is false when
                    // the listener already had exactly these keys.
                    changed |= keyChangeListeners.add(listener);
                } else if (entry.getValue() != null) {
                    changed |= entry.getValue().remove(listener);
                    if (entry.getValue().isEmpty()) {
                        // drop keys that no longer have any listeners
                        iterator.remove();
                    }
                }
            }

            // Example: l is held under "a" and is registered for {"a","b"}. The first loop re-adds
            // l to "a" with no change and leaves {"b"}, which gets a new entry here, so the result
            // is true.
            for (final String key : keys) {
                final Set<ChangeListener> keyChangeListeners = new LinkedHashSet<>();
                changeListeners.put(key, keyChangeListeners);
                changed |= keyChangeListeners.add(listener);
            }

            return changed;
        }
    }

    /**
     * Calls all registered {@link PreferenceManager.ChangeListener}s for the key
     *
     * @param key that has changed
     */
    protected void notifyPreferenceChanged(final String key) {
        // listeners registered for every key (null)
        final Set<ChangeListener> every = snapshotListeners(null);
        // Listeners for every key are called before key-specific ones. Both sets are copied under
        // the map's lock and iterated outside it, so a listener may register or unregister during
        // the loop.
        if (every != null) {
            for (final ChangeListener listener : every) {
                listener.onPreferenceChanged(key);
            }
        }

        final Set<ChangeListener> specific = snapshotListeners(key);
        if (specific != null) {
            for (final ChangeListener listener : specific) {
                listener.onPreferenceChanged(key);
            }
        }
    }

    private Set<ChangeListener> snapshotListeners(final String key) {
        synchronized (changeListeners) {
            final Set<ChangeListener> listeners = changeListeners.get(key);
            // Returns a copy so callers can iterate without holding the lock; returns null when
            // nothing listens to the key.
            return listeners != null ? new LinkedHashSet<>(listeners) : null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Preference<T> getPreference(final Type<T> type, final String key) {
        // Types are matched by identity against the interface constants. Each call builds a new
        // object that registers itself for key, and it stays registered until unregister is
        // called.
        if (type == BOOLEAN) {
            return (Preference<T>) new AbstractPreference<Boolean>(key) {
                @Override
                public Boolean read() {
                    return getBooleanOrNull(key);
                }

                @Override
                public void write(final Boolean value) {
                    // Writing null deletes the key instead of storing a value, so the next read
                    // gets whatever the store yields for a missing key.
                    if (value != null) {
                        putBoolean(key, value);
                    } else {
                        remove(key);
                    }
                }
            };

        } else if (type == STRING) {
            return (Preference<T>) new AbstractPreference<String>(key) {
                @Override
                public String read() {
                    return getString(key);
                }

                @Override
                public void write(final String value) {
                    if (value != null) {
                        putString(key, value);
                    } else {
                        remove(key);
                    }
                }
            };

        } else if (type == LONG) {
            return (Preference<T>) new AbstractPreference<Long>(key) {
                @Override
                public Long read() {
                    return getLongOrNull(key);
                }

                @Override
                public void write(final Long value) {
                    if (value != null) {
                        putLong(key, value);
                    } else {
                        remove(key);
                    }
                }
            };

        } else if (type == DOUBLE) {
            return (Preference<T>) new AbstractPreference<Double>(key) {
                @Override
                public Double read() {
                    return getDoubleOrNull(key);
                }

                @Override
                public void write(final Double value) {
                    if (value != null) {
                        putDouble(key, value);
                    } else {
                        remove(key);
                    }
                }
            };

        } else if (type == BIG_DECIMAL) {
            return (Preference<T>) new AbstractPreference<BigDecimal>(key) {
                @Override
                public BigDecimal read() {
                    // A null default makes a missing or unparseable value read as null instead of
                    // the manager's BigDecimal.ZERO fallback.
                    return getBigDecimal(key, null);
                }

                @Override
                public void write(final BigDecimal value) {
                    if (value != null) {
                        putBigDecimal(key, value);
                    } else {
                        remove(key);
                    }
                }
            };
        }

        // Any type not matched above ends here; a null type fails with NullPointerException from
        // getClass instead.
        throw new IllegalArgumentException("unsupported type: " + type.getClass().getName());
    }

    /**
     * Access to a preference.
     *
     * @param <T> Type of the preference.
     */
    private abstract class AbstractPreference<T> implements Preference<T>, PreferenceManager.ChangeListener {
        protected final String key;

        private final Set<Preference.ChangeListener<T>> changeListeners = new CopyOnWriteArraySet<>();
        /**
         * Stale flag. It starts true so the first get reads the store, and it is also the lock
         * that orders get, set and reloads for this preference.
         */
        private final AtomicBoolean preferenceChanged;

        /**
         * Cached value, valid only while preferenceChanged is false.
         */
        protected T value;

        private boolean blockEvents = false;

        /**
         * Constructor.
         *
         * @param key Preference key
         */
        protected AbstractPreference(final String key) {
            this.key = key;
            this.value = null;
            this.preferenceChanged = new AtomicBoolean(true);

            // Registers for this key only, so the manager calls onPreferenceChanged for changes to
            // it.
            AbstractPreferenceManager.this.addChangeListener(this, key);
        }

        /**
         * Read the preference.
         *
         * @return Current preference value
         */
        protected abstract T read();

        /**
         * Write the preference.
         *
         * @param value New preference value
         */
        protected abstract void write(T value);

        @Override
        public T get() {
            synchronized (preferenceChanged) {
                // preference changed, reload the value
                if (preferenceChanged.getAndSet(false)) {
                    // getAndSet clears the flag, so each change causes at most one read; two gets
                    // after one store change read only once.
                    this.value = read();
                }
                return this.value;
            }
        }

        @Override
        public void set(final T value) {
            synchronized (preferenceChanged) {
                // The cache takes the new value at once. If the write notifies,
                // onPreferenceChanged runs on this thread inside this reentrant lock, marks the
                // cache stale and passes listeners the reread value.
                this.value = value;
                write(value);
            }
        }

        @Override
        public boolean addChangeListener(final Preference.ChangeListener<T> listener) {
            return changeListeners.add(listener);
        }

        @Override
        public boolean removeChangeListener(final Preference.ChangeListener<T> listener) {
            return changeListeners.remove(listener);
        }

        @Override
        public void onPreferenceChanged(final String key) {
            // signal a change
            preferenceChanged.set(true);
            blockEvents = true;
            try {
                for (final Preference.ChangeListener<T> changeListener : changeListeners) {
                    // get rereads the store because the flag was just set, and later iterations
                    // reuse that cache, so every listener receives the same value.
                    changeListener.onPreferenceChanged(key, get());
                }
            } finally {
                blockEvents = false;
            }
        }

        @Override
        public void unregister() {
            changeListeners.clear();
            // After this, store changes no longer refresh the cache, and get keeps returning the
            // last value read or set.
            AbstractPreferenceManager.this.removeChangeListener(this);
        }
    }
}
