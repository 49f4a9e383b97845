package ch.abacus.android.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity;
import ch.abacus.android.auth.authenticator.activity.AuthenticationWebViewActivity;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuthException;

import com.google.common.collect.ImmutableBiMap;

import java.net.URI;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * AndroidOAuth integrates the SDK with the Android framework.
 *
 * <p>Features provided:
 * <ul>
 *   <li>Managed configuration of the accepted OAuth callback URIs</li>
 *   <li>Facility for displaying errors to the user in both short and long format</li>
 *   <li>Helper functions for safely creating intents related to the OAuth flow</li>
 * </ul>
 */
public class AndroidOAuth {

  public static final String ACTIVITY_META_DATA_URI_SCHEMES = "callback_uris";

  private static Set<Uri> knownCallbackUris;
  private static boolean allowAllCallbackUris;

  // In lieu of knowing the Java-level enum reference, Android resources cache the value in the
  // R.java class using a public final static integer. We can build a map of known OAuth errors
  // thrown which can be mapped to messages to be shown to the user. For each OAuth error, the map
  // contains a custom error title at index [0] and the optional error message at index [1].
  private static final Map<String, int[]> ERROR_RESOURCES =
      new ImmutableBiMap.Builder<String, int[]>()
          .put(OAuth2.ErrorKey.INVALID_REQUEST.key, new int[] {R.string.error_title_oauth_invalid_request, 0})
          .put(OAuth2.ErrorKey.UNAUTHORIZED_CLIENT.key, new int[] {R.string.error_title_oauth_unauthorized_client, 0})
          .put(OAuth2.ErrorKey.ACCESS_DENIED.key, new int[] {R.string.error_title_oauth_access_denied, 0})
          .put(OAuth2.ErrorKey.UNSUPPORTED_RESPONSE_TYPE.key, new int[] {R.string.error_title_oauth_unsupported_response_type, 0})
          .put(OAuth2.ErrorKey.INVALID_SCOPE.key, new int[] {R.string.error_title_oauth_invalid_scope, 0})
          .put(OAuth2.ErrorKey.SERVER_ERROR.key, new int[] {R.string.error_title_oauth_server_error, 0})
          .put(OAuth2.ErrorKey.TEMPORARILY_UNAVAILABLE.key, new int[] {R.string.error_title_oauth_temporarily_unavailable, 0})
          .put(OAuth2.ErrorKey.INVALID_CLIENT.key, new int[] {R.string.error_title_oauth_invalid_client, 0})
          .put(OAuth2.ErrorKey.INVALID_GRANT.key, new int[] {R.string.error_title_oauth_invalid_grant, 0})
          .put(OAuth2.ErrorKey.UNSUPPORTED_GRANT_TYPE.key, new int[] {R.string.error_title_oauth_unsupported_grant_type, 0})
          .build();

  /**
   * Lazily resolves the callback URI configuration once per process from the meta-data of
   * AuthFlowActivity. The null check on knownCallbackUris is the only guard, so concurrent first
   * calls may both parse; each assigns a fresh set, so the last writer wins. Any failure,
   * including a bad URI, is rethrown as IllegalStateException and leaves knownCallbackUris null,
   * so the next call retries.
   */
  private static void init(Context context) {
    // NOTE: it could even be that the application._should_ have multiple callback URIs defined
    // Therefore we have to perform some verification on URIs identified in the manifest

    if(knownCallbackUris == null) {
      try {
        Set<String> globs = new LinkedHashSet<>();
        ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context,
            AuthFlowActivity.class), PackageManager.GET_META_DATA);

        // The entry may be a string array resource (Integer id) or an inline string; a missing
        // meta-data bundle or a missing key both fall back to the wildcard "*".
        Object value = info.metaData != null ? info.metaData.get(ACTIVITY_META_DATA_URI_SCHEMES) : null;
        if (value == null) {
          // callback all URIs
          value = "*";
        }

        if (value instanceof Integer) {
          // resource URI string(s)
          String[] uris = context.getResources().getStringArray((Integer) value);
          for(String s :  uris) {
            globs.add(s);
          }
        }
        else if (value instanceof String) {
          // URI string(s) separated by whitespace or '|'
          for(String s : ((String) value).split("[ |\t\r\n]+")) {
            if(!s.isEmpty()) {
              globs.add(s);
            }
          }
        }
        else {
          throw new IllegalStateException("Invalid app meta-data entry " + ACTIVITY_META_DATA_URI_SCHEMES +
              ": type "+ value.getClass() + " not supported");
        }

        boolean allUris = false;
        Set<Uri> uris = new HashSet<>();
        for (String s : globs) {
          if("*".equals(s)) {
            allUris = true;
          }
          else {
            Uri uri = Uri.parse(s);
            // Every configured URI must pass validation here, so a single bad manifest entry fails
            // the whole configuration.
            validateCallbackUri(context, uri);
            uris.add(uri);
          }
        }

        // knownCallbackUris is assigned before allowAllCallbackUris and doubles as the
        // "initialized" flag. A caller that sees it non-null may still read the old
        // allowAllCallbackUris value unless both are published together.
        knownCallbackUris = uris;
        allowAllCallbackUris = allUris;
      } catch (Exception e) {
        throw new IllegalStateException("Configuration error", e);
      }
    }
  }

  /**
   * Throws SecurityException for schemes in OAuth2.DISALLOWED_CALLBACK_URI_SCHEMES. Throws
   * IllegalStateException unless an ACTION_VIEW intent for the URI resolves to AuthFlowActivity
   * among the package's activities. A null scheme is looked up in the disallowed set as-is.
   */
  private static void validateCallbackUri(Context context, Uri uri) {
    if(OAuth2.DISALLOWED_CALLBACK_URI_SCHEMES.contains(uri.getScheme())) {
      throw new SecurityException("Invalid URI scheme: " + uri.getScheme());
    }

    // The explicit component is set on the intent, but the match against AuthFlowActivity's name
    // below is what proves the activity is listed in the results.
    Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, AuthFlowActivity.class);
    List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA
        | PackageManager.GET_RESOLVED_FILTER);

    boolean failed = true;
    for(ResolveInfo r : resolves) {
      if(AuthFlowActivity.class.getName().equals(r.activityInfo.name)) {
        failed = false;
        break;
      }
    }

    if(failed) {
      throw new IllegalStateException("View intent required for callbacks with \"" + uri +
          "\"does not resolve to " + AuthFlowActivity.class.getName());
    }
  }

  /**
   * Determines if the given redirect URI is suitable as a callback for the OAuth authentication flow.
   * For security reasons the URI has to be registered with the application in the manifest (using
   * the {@code <data/>} tag into a custom {@code <intent/>} that resolves to {@link AuthFlowActivity}.
   *
   * @param uri the callback URI expected to receive the redirect of an authorization request
   *
   * @return {@code true} if the redirect URI is accepted, {@code false} otherwise.
   *
   * @see #createCallbackIntent(Context, Uri)
   * @see #createCallbackIntent(Context, String, String, Uri)
   */
  public static boolean isValidCallbackUri(Context context, Uri uri) {
    init(context);

    // In accept-all mode, configured URIs are accepted directly. Any other URI must still pass
    // validateCallbackUri, so a disallowed scheme or an unresolvable intent throws instead of
    // returning false. Nothing is cached, so the check runs again on each call.
    if(allowAllCallbackUris) {
      if(!knownCallbackUris.contains(uri)) {
        validateCallbackUri(context, uri);
      }
      return true;
    }

    for(Uri callbackUri : knownCallbackUris) {
      // match scheme/host/path
      if(Objects.equals(callbackUri.getScheme(), uri.getScheme())
          && Objects.equals(callbackUri.getHost(), uri.getHost())
          && Objects.equals(uri.getPathSegments(), callbackUri.getPathSegments())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines if the given redirect URI is suitable as a callback for the OAuth authentication flow.
   * For security reasons the URI has to be registered with the application in the manifest (using
   * the {@code <data/>} tag into a custom {@code <intent/>} that resolves to {@link AuthFlowActivity}.
   *
   * @param uri the callback URI expected to receive the redirect of an authorization request
   *
   * @return {@code true} if the redirect URI is accepted, {@code false} otherwise.
   */
  public static boolean isValidCallbackUri(Context context, URI uri) {
    // Converts through the ASCII form so non-ASCII characters arrive percent-encoded, the same
    // form Uri.parse sees for manifest entries.
    return isValidCallbackUri(context, Uri.parse(uri.toASCIIString()));
  }

  /**
   * Creates a suitable error message given the provided OAuth error info.
   * <p>
   * The error message that is created is a best-effort attempt to resolve a explanatory message and
   * optional error codes/URIs that might help to resolve the issue (usually by contacting the
   * service provider and/or client developer).
   *
   * @param info the OAuth error info to format
   *
   * @return The format message with both title and description.
   */
  public static Message createErrorMessage(Context context, ErrorInfo info) {
    // Take a best effort to find out the error
    // - Try to find out error title
    // - Try to find out error message
    // - error details, OAuthErrorResponse, exception message

    Message message = new Message();
    message.level = LogMessage.Level.ERROR;
    message.title = createTitleText(context, info);
    message.message = createMessageBody(context, info);
    return message;
  }

  /**
   * Creates a suitable error message given the provided OAuth error exception.
   * <p>
   * The error message that is created is a best-effort attempt to resolve a explanatory message and
   * optional error codes/URIs that might help to resolve the issue (usually by contacting the
   * service provider and/or client developer).
   *
   * @param exception the OAuth error exception to format
   *
   * @return The format message with both title and description.
   */
  public static Message createErrorMessage(Context context, OAuthException exception) {
    // Keeps the exception on the message so the long form can carry the stack trace in addition to
    // the text built from its ErrorInfo.
    Message message = createErrorMessage(context, exception.getErrorInfo());
    message.throwable = exception;
    return message;
  }

  /**
   * Creates a short error message given the provided OAuth error info.
   * <p>
   * The short info message will contain a error title only and can be used to display in a
   * relatively compact space, for instance directly on the screen (rather than a more verbose
   * dialog).
   *
   * @param context The context.
   * @param info    the OAuth error info to format
   *
   * @return The formatted error title.
   */
  public static CharSequence createShortErrorMessage(Context context, ErrorInfo info) {
    return createTitleText(context, info);
  }

  private static CharSequence createTitleText(Context context, ErrorInfo info) {
    CharSequence title = null;

    // Resolution order for the title: the mapped resource, then the raw OAuth error key, then the
    // error type's enum name, then the generic unknown-error text. The result is never null.
    int titleRes = getTitleResource(info);
    if(titleRes != 0) {
      title = context.getText(titleRes);
    }

    if(title == null) {
      if(info.getOAuthError() != null) {
        title =  info.getOAuthError().getKey();
      }
      if(title == null && info.getErrorType() != null) {
        title = info.getErrorType().name();
      }
      if(title == null) {
         title = context.getText(R.string.error_title_oauth_unknown_error);
      }
    }

    return title;
  }

  private static CharSequence createMessageBody(Context context, ErrorInfo info) {
   StringBuilder message = new StringBuilder();

    // custom message
    int msgRes = getMessageResource(info);
    if(msgRes != 0) {
      // The custom resource text takes precedence over the OAuth error's default description; at
      // most one of the two is added. Server fields follow, then the detail message, each on its
      // own line.
      appendToken(message, null, context.getText(msgRes), "\n");
    }
    else if(info.getOAuthError() != null){
      appendToken(message, null, info.getOAuthError().getDefaultDescription(), "\n");
    }

    // any details from the server?
    if(info.getOAuthErrorResponse() != null) {
      appendToken(message, null, info.getOAuthErrorResponse().error, "\n");
      appendToken(message, null, info.getOAuthErrorResponse().errorDescription, "\n");
      appendToken(message, "See: ", info.getOAuthErrorResponse().errorUri, "\n");
    }

    appendToken(message, null, info.getDetailMessage(), "\n");

    // Returns the builder itself rather than a String. The text ends with a trailing newline
    // whenever any token was added, and is empty when none was.
    return message;
  }

  /**
   * Adds prefix, token and suffix only when the token is non-empty, so null or blank server fields
   * leave no stray "See: " or empty lines. The return value tells whether anything was added.
   */
  private static boolean appendToken(StringBuilder message, CharSequence prefix, CharSequence token, CharSequence suffix) {
    if(!isNullorEmpty(token)) {
      if(prefix != null) {
        message.append(prefix);
      }
      message.append(token);
      if(suffix != null) {
        message.append(suffix);
      }
      return true;
    }
    return false;
  }

  private static boolean isNullorEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  /**
   * Returns an Android resource representing the short error title. This is the same that is shown
   * by {@link #createShortErrorMessage(Context, ErrorInfo)}.
   *
   * @return An Android resource as returned by
   *         {@link Context#getText(int)}, or {@code 0} if none is known
   */
  public static int getTitleResource(ErrorInfo info) {
    if(info.getOAuthError() != null) {
      // An OAuth error key with no entry in ERROR_RESOURCES falls through to the error-type switch
      // rather than returning 0.
      int[] titleAndMessageRes = ERROR_RESOURCES.get(info.getOAuthError().getKey());
      // Index 0 holds the title resource; the length check lets a table entry omit it.
      if(titleAndMessageRes != null && titleAndMessageRes.length > 0) {
        return titleAndMessageRes[0];
      }
    }

    if(info.getErrorType() != null) {
      switch (info.getErrorType()) {
        case IO_ERROR:
          return  R.string.error_io_operation_failed;
        case IO_TIMEOUT:
          return  R.string.error_network_io_timeout;
        case TRANSPORT_SECURITY_ERROR:
          return  R.string.error_ssl_unknown_error;
        case OPERATION_ABORTED:
          return  R.string.error_operation_canceled;
        case OAUTH_AUTHORIZATION_ERROR:
          return  R.string.error_title_authorization_error;
        case OAUTH_TOKEN_ERROR:
          return  R.string.error_title_token_error;
        case NOT_SUPPORTED:
          return  R.string.error_title_oauth_wrong_uri_unsupported_or_incompatible;
        case CLIENT_SIDE_ERROR:
          return  R.string.error_title_client_side_error;
        case SERVER_SIDE_ERROR:
          return  R.string.error_title_server_side_error;
        case MISSING_CREDENTIALS:
          return  R.string.error_title_credentials_missing;
        case CLIENT_UNAUTHORIZED:
          return  R.string.error_title_client_unauthorized;
        case INVALID_RESPONSE:
          return  R.string.error_title_oauth_invalid_response;
        case INVALID_AUTH_STATE:
          return  R.string.error_title_invalid_auth_state;
        case EXPIRED_AUTH_STATE:
          return R.string.error_title_expired_auth_state;
        // INVALID_PARAMETERS intentionally shares the client-side error title. Types not listed
        // fall through to 0.
        case INVALID_PARAMETERS:
          return  R.string.error_title_client_side_error;
        case INTERNAL_ERROR:
          return  R.string.error_title_oauth_internal_error;
        case UNKNOWN_ERROR:
            return R.string.error_title_oauth_unknown_error;
        default:
      }
    }

    return 0;
  }

  /**
   * Returns an Android resource representing the error message. This is the same that is shown
   * by {@link #createErrorMessage(Context, ErrorInfo)}. Note that there exist a few error situations
   * where not every {@link ErrorInfo} is stored together with this resource. This applies for instance
   * to mapping network errors to locale-aware rendered messages.
   *
   * @return An Android resource as returned by
   *         {@link Context#getText(int)} or, in case no text is available, {@code 0}
   */
  public static int getMessageResource(ErrorInfo info) {
    if(info.getOAuthError() != null) {
      int[] titleAndMessageRes = ERROR_RESOURCES.get(info.getOAuthError().getKey());
      // Every current table entry stores 0 at index 1, so this returns 0 and createMessageBody
      // uses the OAuth error's default description.
      if(titleAndMessageRes != null && titleAndMessageRes.length > 1) {
        return titleAndMessageRes[1];
      }
    }
    return 0;
  }

  /**
   * Creates an intent suitable for the browser navigation to the given URI.
   *
   * @param authorizationUri The authorized URI the browser should navigate to.
   * @param createChooser    set to {@code true} in order to use
   *                         {@link Intent#createChooser(Intent, CharSequence)} or
   *                         {@code false} if the created {@code Intent} can be used directly to
   *                         open a specific web browser.
   *
   * @return An intent configured to start the preferred web browser
   */
  public static Intent createBrowserIntent(Context context, Uri authorizationUri, boolean createChooser) {
    // FLAG_ACTIVITY_NO_HISTORY keeps the browser out of the back stack once the flow leaves it.
    // setFlags replaces any earlier flags, while the chooser path wraps this intent in a new one
    // that carries its own flags.
    Intent intentAuthenticate = new Intent(Intent.ACTION_VIEW, authorizationUri);
    // keep the browser activity out of the history and the recent apps
    intentAuthenticate.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    if(createChooser) {
      // show chooser
      return Intent.createChooser(intentAuthenticate, context.getString(R.string.action_choose_browser_for_authentication));
    }
    else {
      return intentAuthenticate;
    }
  }

  /**
   * Creates an intent suitable for opening a web view component and navigate to the given URI.
   * <p>
   * This method creates an intent for the {@link AuthenticationWebViewActivity} class which provides
   * a view with a web view component embedded in an app page.
   *
   * @param context The app's context.
   * @param authorizationUri The backend-bound authorized URI the browser should navigate to.
   *
   * @return An intent configured to start the application package's {@code AuthenticationWebViewActivity}.
   */
  public static Intent createWebViewIntent(Context context, Uri authorizationUri) {
    // The default trust manager and default hostname verifier are both passed as enabled, so the
    // web view keeps standard TLS checks.
    Intent intent = AuthenticationWebViewActivity.createIntent(context, authorizationUri,
        Settings.DefaultTrustManager.ENABLED, Settings.DefaultHostnameVerifier.ENABLED);
    // keep the web view activity out of the recent apps
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    return intent;
  }

  /**
   * Creates an intent suitable for navigating back into the application with an OAuth callback.
   *
   * @param context   The context performing the navigation operation.
   * @param targetUri The URI that the detail activity of the application will subscribe to in order
   *                  to handle the callback. For security reasons this URI has to be suitably registered
   *                  with the application.
   *
   * @return An intent for {@link AuthFlowActivity} class configured with the given URI.
   *
   * @see #isValidCallbackUri(Context, Uri)
   * @see #createCallbackIntent(Context, String, String, Uri)
   */
  public static Intent createCallbackIntent(Context context, Uri targetUri) {
    // The explicit component keeps the callback inside this app. The target URI is not checked
    // here; callers are expected to verify it with isValidCallbackUri first.
    Intent intentReturnUri = new Intent(context, AuthFlowActivity.class);
    intentReturnUri.setAction(Intent.ACTION_VIEW);
    intentReturnUri.setData(targetUri);
    return intentReturnUri;
  }

  /**
   * Creates an intent suitable for navigating back into the application with an OAuth callback.
   * The callback URI is built by {@link OAuth2#createCallbackUri} from the given arguments.
   *
   * @param context     The context performing the navigation operation.
   * @param state       The state value of the callback URI.
   * @param code        The code value of the callback URI, or null for an error response.
   * @param redirectUri The redirect URI the callback is built from.
   *
   * @return An intent for {@link AuthFlowActivity} class configured with the built URI.
   *
   * @see #isValidCallbackUri(Context, Uri)
   * @see #createCallbackIntent(Context, Uri)
   */
  public static Intent createCallbackIntent(Context context, String state, String code, Uri redirectUri) {
      // Round-trips through java.net.URI because OAuth2.createCallbackUri takes and returns URI.
      // URI.create throws IllegalArgumentException if redirectUri's string is not a valid
      // java.net.URI.
      URI uri = OAuth2.createCallbackUri(state, code, URI.create(redirectUri.toString()));
      return createCallbackIntent(context, Uri.parse(uri.toASCIIString()));
  }

}
