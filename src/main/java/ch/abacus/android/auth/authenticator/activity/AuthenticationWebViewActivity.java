/*
 * Runs a browser login inside a WebView and turns its outcome into either a callback or a
 * cancellation. createIntent packs the start URL and the two verification choices into extras, and
 * onCreate reads them back, installs an AuthWebViewClient and loads the page. The client lets the
 * WebView follow http and https links itself. When a page navigates to any other scheme, the
 * client hands the URI to AndroidOAuth.createCallbackIntent, starts that intent and finishes the
 * activity. Leaving the screen or pressing back ends it with RESULT_CANCELED instead.
 */
package ch.abacus.android.auth.authenticator.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.android.auth.R;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuth2;

import java.util.Arrays;

public class AuthenticationWebViewActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Both verification fields start as ENABLED and onCreate replaces them from the extras.
     * AuthWebViewClient reads them whenever a TLS error is reported.
     */
    private Settings.DefaultTrustManager certificateVerification = Settings.DefaultTrustManager.ENABLED;
    private Settings.DefaultHostnameVerifier hostnameVerification = Settings.DefaultHostnameVerifier.ENABLED;

    private static final String TAG = AuthenticationWebViewActivity.class.getName();

    /**
     * The extra keys carry the class name as a prefix, so callers should build the intent through
     * createIntent rather than spelling out the keys.
     */
    public static final String EXTRA_URL = TAG + ":url";
    public static final String EXTRA_CERTIFICATE_VERIFICATION = TAG + ":defaultTrustManager";
    public static final String EXTRA_HOSTNAME_VERIFICATION = TAG + ":defaultHostnameVerifier";

    public static Intent createIntent(Context context, Uri url, Settings.DefaultTrustManager defaultTrustManager, Settings.DefaultHostnameVerifier defaultHostnameVerifier) {
        Intent i = new Intent(context, AuthenticationWebViewActivity.class);
        // NO_HISTORY drops the activity from the back stack once the user moves away, and
        // EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.putExtra(EXTRA_URL, url);
        // A null choice is left out of the intent, and onCreate then falls back to ENABLED for
        // both fields.
        if (defaultTrustManager != null) {
            i.putExtra(EXTRA_CERTIFICATE_VERIFICATION, defaultTrustManager.name());
        }
        if (defaultHostnameVerifier != null) {
            i.putExtra(EXTRA_HOSTNAME_VERIFICATION, defaultHostnameVerifier.name());
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authentication_web_view);

        webView = findViewById(R.id.web_view);

        {
            // CookieManager is a process-wide singleton, so accepting cookies here also applies to
            // every other WebView in the app.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        }

        // The client is installed before the page is loaded below, so the first navigations
        // already pass through it.
        webView.setWebViewClient(new AuthWebViewClient());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // valueOf throws on a missing extra (null) or an unknown name, and the catch then
                // resets both fields. Example: the trust name is given but the hostname extra is
                // absent; certificateVerification is set first, the second valueOf(null) throws
                // NullPointerException, and both fields end up ENABLED.
                certificateVerification = Settings.DefaultTrustManager.valueOf(extras.getString(EXTRA_CERTIFICATE_VERIFICATION));
                hostnameVerification = Settings.DefaultHostnameVerifier.valueOf(extras.getString(EXTRA_HOSTNAME_VERIFICATION));
            } catch (Exception e) {
                certificateVerification = Settings.DefaultTrustManager.ENABLED;
                hostnameVerification = Settings.DefaultHostnameVerifier.ENABLED;
            }

            // Without a URL extra nothing is loaded and the WebView stays blank.
            Uri initialUrl = extras.getParcelable(EXTRA_URL);
            if (initialUrl != null) {
                webView.loadUrl(initialUrl.toString());
            }
        }

        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearSslPreferences();

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            webSettings.setSaveFormData(false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    protected void onUserLeaveHint() {
        // leaving the activity cancels the login
        super.onUserLeaveHint();
        // The null data means the caller receives RESULT_CANCELED with no result intent.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onBackPressed() {
        // back-pressed making login cancelled
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    /**
     * Decides which navigations stay in the WebView and which TLS errors may be passed over. It
     * reads the outer activity's verification fields and finishes the activity when a callback URI
     * arrives.
     */
    private class AuthWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the WebView from loading the URL, and returning false lets it
            // load the URL itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return handleUriExternally(request.getUrl());
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);
            // Schemes listed in OAuth2.DISALLOWED_CALLBACK_URI_SCHEMES abort the navigation with a
            // SecurityException before any callback is started.
            if (OAuth2.DISALLOWED_CALLBACK_URI_SCHEMES.contains(uri.getScheme())) {
                throw new SecurityException("Invalid URI scheme: " + uri.getScheme());
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return handleUriExternally(uri);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        private boolean handleUriExternally(Uri uri) {
            // Any scheme other than http or https counts as the callback, including a URI without
            // a scheme, whose getScheme() is null. Example: a redirect to a custom app scheme
            // starts the callback intent, while an https page stays in the WebView.
            if (!Arrays.asList("http", "https").contains(uri.getScheme())) {
                Intent callbackIntent = AndroidOAuth.createCallbackIntent(AuthenticationWebViewActivity.this, uri);
                AuthenticationWebViewActivity.this.startActivity(callbackIntent);
                // Finishing right after startActivity closes the login screen so it is not left
                // behind the callback activity.
                AuthenticationWebViewActivity.this.finish();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Certificate and hostname errors are only accepted if the configured verification allows it.
         */
        @Override
        public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
            // Certificate problems and hostname mismatches are judged separately. The certificate
            // group proceeds unless certificateVerification is ENABLED, while a mismatch proceeds
            // only with ACCEPT_ALL.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_EXPIRED:
                case SslError.SSL_UNTRUSTED:
                case SslError.SSL_DATE_INVALID:
                    if (certificateVerification != Settings.DefaultTrustManager.ENABLED) {
                        handler.proceed();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.error_invalid_or_untrusted_certificate, Toast.LENGTH_LONG).show();
                        // The default WebViewClient cancels the request, so the page does not load
                        // after the toast.
                        super.onReceivedSslError(view, handler, error);
                    }
                    break;
                case SslError.SSL_IDMISMATCH:
                    if (hostnameVerification == Settings.DefaultHostnameVerifier.ACCEPT_ALL) {
                        handler.proceed();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.error_hostname_mismatch, Toast.LENGTH_LONG).show();
                        super.onReceivedSslError(view, handler, error);
                    }
                    break;
                // SSL_INVALID and unknown codes are never accepted, whatever the settings.
                case SslError.SSL_INVALID:
                default:
                    super.onReceivedSslError(view, handler, error);
                    break;
            }
        }
    }
}
