/*
 * Keeps pending OAuth authorization states in private SharedPreferences, one JSON string per
 * entry, keyed by the state value. addAuthState stores an entry, peekAuthState reads it and leaves
 * it in place, and removeAuthState takes it out. Both readers return null for entries older than
 * AUTH_STATE_MAX_AGE. The constructor prunes expired or unreadable entries once when the
 * repository is created.
 */
package ch.abacus.android.auth.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ch.abacus.auth.Serialization;
import ch.abacus.auth.state.AuthState;
import ch.abacus.auth.state.AuthStateRepository;

import java.util.Map;

public class AndroidAuthStateRepository implements AuthStateRepository {

    private static final String TAG = AndroidAuthStateRepository.class.getName();

    /**
     * This is 1,200,000 ms. An entry created at time t is still returned at t + 1,200,000 and
     * counts as expired one millisecond later.
     */
    public static final int AUTH_STATE_MAX_AGE = 20 * 60 * 1000; // 20 minutes as milliseconds

    private final Context context;
    private SharedPreferences sharedPreferences;

    public AndroidAuthStateRepository(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // One timestamp is taken for the whole sweep, so every entry is judged against the same
        // moment.
        long timeCreated = System.currentTimeMillis();
        Map<String, ?> all = sharedPreferences.getAll();
        if (all != null) {
            try {
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    boolean remove;
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // addAuthState writes only String values, so an entry of any other type is
                    // removed as foreign data.
                    if (value instanceof String) {
                        AuthState authState = Serialization.fromJson((String) value, AuthState.class);
                        if (timeCreated - authState.timeCreated > AUTH_STATE_MAX_AGE) {
                            remove = true;
                            Log.w(TAG, "auth state expired: " + authState.authParams.state);
                        } else {
                            remove = false;
                        }
                    } else {
                        remove = true;
                        if (value != null) {
                            Log.e(TAG, "auth state with unsupported type " + value.getClass().getName() + ": " + key);
                        } else {
                            Log.e(TAG, "auth state with null value: " + key);
                        }
                    }
                    if (remove) {
                        sharedPreferences.edit().remove(key).apply();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "failed to load auth states", e);
                sharedPreferences.edit().clear().apply();
            }
        }
    }

    @Override
    public void addAuthState(AuthState authState) {
        if (authState.authParams.state == null) {
            throw new IllegalArgumentException();
        } else {
            // An entry with the same state value replaces the earlier one. apply writes to disk
            // asynchronously, but later reads through the same preferences already see the new
            // value.
            sharedPreferences.edit().putString(authState.authParams.state, Serialization.toJson(authState)).apply();
            Log.i(TAG, "auth state added: " + authState.authParams.state);
        }
    }

    @Override
    public AuthState peekAuthState(String state) {
        String value = sharedPreferences.getString(state, null);
        if (value == null) {
            return null;
        } else {
            AuthState authState = Serialization.fromJson(value, AuthState.class);
            if (authState == null) {
                Log.e(TAG, "missing auth state: " + state);
                return null;
            } else {
                if (System.currentTimeMillis() - authState.timeCreated <= AUTH_STATE_MAX_AGE) {
                    Log.i(TAG, "auth state acquired: " + authState.authParams.state);
                    return authState;
                } else {
                    // An expired entry found by a peek is deleted so it is not parsed again.
                    sharedPreferences.edit().remove(state).apply();
                    Log.w(TAG, "auth state expired: " + authState.authParams.state);
                    return null;
                }
            }
        }
    }

    @Override
    public AuthState removeAuthState(String state) {
        String value = sharedPreferences.getString(state, null);
        if (value == null) {
            return null;
        } else {
            // The entry is deleted before it is parsed or checked, so a consumed state cannot be
            // read a second time, even when it turns out expired or unreadable.
            sharedPreferences.edit().remove(state).apply();
            AuthState authState = Serialization.fromJson(value, AuthState.class);
            if (authState == null) {
                Log.e(TAG, "missing auth state: " + state);
                return null;
            } else {
                if (System.currentTimeMillis() - authState.timeCreated <= AUTH_STATE_MAX_AGE) {
                    Log.i(TAG, "auth state consumed: " + authState.authParams.state);
                    return authState;
                } else {
                    Log.w(TAG, "auth state expired: " + authState.authParams.state);
                    return null;
                }
            }
        }
    }

}
