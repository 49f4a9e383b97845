package ch.abacus.auth.state;

/**
 * Keeps the {@link AuthState} of started flows by their state id until the callback arrives.
 */
public interface AuthStateRepository {

    /**
     * Stores the state under {@code authState.authParams.state}.
     */
    void addAuthState(AuthState authState);

    /**
     * Returns the stored state without removing it, or null if there is none (or it expired).
     */
    AuthState peekAuthState(String state);

    /**
     * Removes and returns the stored state, or null if there is none (or it expired).
     */
    AuthState removeAuthState(String state);
}
