/*
 * Bridges the core AuthenticatorCallbacks to Android. Each of the four inherited callbacks decodes
 * the Bundle stored in the auth state and forwards to an abstract overload that takes it, so
 * subclasses implement only the Bundle variants.
 */
package ch.abacus.android.auth.authenticator;

import android.os.Bundle;

import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.AuthenticatorCallbacks;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

public abstract class AndroidAuthenticatorCallbacks implements AuthenticatorCallbacks {

    /**
     * getAndroidUserData deserializes anew on each call, so every callback gets its own Bundle.
     * The Bundle is null when none was stored or decoding failed.
     */
    @Override
    public void onCodeReceived(AuthState authState, CodeResponse response) {
        onCodeReceived(authState, response, AndroidAuthenticator.getAndroidUserData(authState));
    }


    @Override
    public void onTokenReceived(AuthState authState, TokenResponse response) {
        onTokenReceived(authState, response, AndroidAuthenticator.getAndroidUserData(authState));
    }


    @Override
    public void onTokenRefreshed(AuthState authState, TokenRefreshResponse response) {
        onTokenRefreshed(authState, response, AndroidAuthenticator.getAndroidUserData(authState));
    }


    @Override
    public void onError(AuthState authState, ErrorInfo errorInfo) {
        onError(authState, errorInfo, AndroidAuthenticator.getAndroidUserData(authState));
    }


    public abstract void onCodeReceived(AuthState authState, CodeResponse response, Bundle userData);

    public abstract void onTokenReceived(AuthState authState, TokenResponse response, Bundle userData);

    public abstract void onTokenRefreshed(AuthState authState, TokenRefreshResponse response, Bundle userData);

    public abstract void onError(AuthState authState, ErrorInfo errorInfo, Bundle userData);
}
