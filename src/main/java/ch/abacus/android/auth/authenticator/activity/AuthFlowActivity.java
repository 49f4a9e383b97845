/*
 * Receives the OAuth redirect callback as a VIEW intent, checks the URI and its state parameter,
 * and looks up the stored auth state for that state. Depending on the saved flow, it either hands
 * the authorization code straight to a result receiver activity or exchanges the code for tokens
 * on a background executor. The outcome of that exchange is posted back to the main thread through
 * a Handler. Results and errors travel as JSON strings in intent extras to an explicit component
 * named in the state's user data, and the static handleResultIntent decodes those extras on the
 * receiving side and dispatches them to AuthenticatorCallbacks. When no receiver is available or
 * errors are not forwarded, the screen shows a status panel with cancel and retry buttons, and
 * retry restarts the flow with the saved parameters.
 */
package ch.abacus.android.auth.authenticator.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.android.auth.R;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.android.auth.state.AndroidAuthStateRepository;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;
import ch.abacus.android.message.MessageBuilder;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.Serialization;
import ch.abacus.auth.oauth2.AuthParams;
import ch.abacus.auth.oauth2.AuthenticatorCallbacks;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuth2Authenticator;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.ErrorResponse;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

import java.io.Serializable;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AuthFlowActivity extends AppCompatActivity {

    private static final String TAG = AuthFlowActivity.class.getName();

    /**
     * Worker pool for network operations. scheduleAsyncOperation keeps only the latest task from
     * this activity tracked in userOperation, and onDestroy shuts the pool down with shutdownNow.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4);
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity, which is the main thread. Worker tasks post their results through
     * it so views and activity starts happen only there.
     */
    private final Handler handler = new Handler();

    /**
     * Action and extra keys shared by the sender methods below and by handleResultIntent. Both
     * sides must use these same constants, each built from the class name plus a suffix.
     */
    public static final String RESULT_INTENT_ACTION = AuthFlowActivity.class.getName() + ".AUTH_RESULT";
    public static final String RESULT_EXTRA_TYPE = AuthFlowActivity.class.getName() + ":type";
    public static final String RESULT_EXTRA_STATE = AuthFlowActivity.class.getName() + ":state";
    public static final String RESULT_EXTRA_AUTH_ERROR = AuthFlowActivity.class.getName() + ":authError";
    public static final String RESULT_EXTRA_AUTH_RESPONSE = AuthFlowActivity.class.getName() + ":authResult";

    /**
     * Null until handleIntent finds a stored state for the callback, and it stays null after early
     * stateless errors. setStatus relies on that to disable retry, and onRetryClick does nothing
     * while it is null.
     */
    private AuthState authState;
    private AndroidAuthStateRepository authStateRepository;
    /**
     * Optional receiver for errors that have no auth state to route by. When it is null, such
     * errors are shown on screen instead.
     */
    private ComponentName statelessErrorReceiver;
    private View contentLayout;
    private ProgressBar progressBar;
    private View statusLayout;
    private ImageView statusIcon;
    private TextView statusTitleText;
    private TextView statusText;
    private View buttonLayout;
    private Button cancelButton;
    private Button retryButton;

    /**
     * Captured in onCreate before any status is set, so setStatus can restore the layout's
     * original look for VERBOSE, DEBUG and INFO messages.
     */
    private Drawable defaultBackground;
    private ColorStateList defaultStatusTextColors;

    /**
     * The single tracked background task. Scheduling a new one cancels this one first.
     */
    private ScheduledFuture<?> userOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentitaction_flow);
        this.contentLayout = findViewById(R.id.content_layout);
        this.progressBar = findViewById(R.id.progress_bar);
        this.statusLayout = findViewById(R.id.status_layout);
        this.statusIcon = findViewById(R.id.status_icon);
        this.statusTitleText = findViewById(R.id.status_title_text);
        this.statusText = findViewById(R.id.status_text);
        this.buttonLayout = findViewById(R.id.button_layout);
        this.cancelButton = findViewById(R.id.cancel_button);
        this.retryButton = findViewById(R.id.retry_button);
        this.defaultBackground = this.contentLayout.getBackground();
        this.defaultStatusTextColors = this.statusText.getTextColors();
        this.authStateRepository = new AndroidAuthStateRepository(this);
        this.authState = null;

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClick();
            }
        });
        // Retry starts hidden, and setStatus shows it once an error status is displayed.
        this.retryButton.setVisibility(View.GONE);
        // Must be read before handleIntent, because every early rejection in handleIntent goes
        // through onStatelessError, which checks this field.
        this.statelessErrorReceiver = AndroidAuthenticator.getStatelessErrorReceiver();
        handleIntent(getIntent());
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Failures found before a usable
     * auth state exists are stateless, and failures after that are routed with the state through
     * onError. Example: a VIEW intent with a valid callback URI containing state=abc and code=xyz,
     * whose stored flow is AUTHORIZATION_CODE_FLOW_CODE_ONLY, passes every check and reaches
     * sendResponse with the code, with no network call.
     */
    private void handleIntent(Intent intent) {
        final String action = intent.getAction();
        if (!Intent.ACTION_VIEW.equals(action)) {
            onStatelessError(AuthErrorType.INVALID_RESPONSE, "unknown intent action: " + action);
            return;
        }
        final Uri uri = intent.getData();
        if (uri == null) {
            onStatelessError(AuthErrorType.INVALID_RESPONSE, "missing callback URI");
            return;
        }
        if (!AndroidOAuth.isValidCallbackUri(this, uri)) {
            onStatelessError(AuthErrorType.INVALID_RESPONSE, "invalid callback URI: " + uri);
            return;
        }
        // The state query parameter is the key that links this callback to the request that
        // started the flow. A missing value and an empty value are treated the same way.
        final String qState = uri.getQueryParameter("state");
        if (qState == null || qState.isEmpty()) {
            onStatelessError(AuthErrorType.INVALID_RESPONSE, "callback URI does not contain a state");
            return;
        }
        // A null result means no stored state matches the key, and it is reported as
        // INVALID_AUTH_STATE without a description.
        this.authState = authStateRepository.removeAuthState(qState);
        if (this.authState == null) {
            onStatelessError(AuthErrorType.INVALID_AUTH_STATE, null);
            return;
        }
        // Without a flow, the code below cannot choose between code-only delivery and token
        // exchange.
        if (this.authState.flow == null) {
            onStatelessError(AuthErrorType.INVALID_AUTH_STATE, "corrupted auth state");
            return;
        }
        // check for error
        final ErrorResponse errorResponse = OAuth2.callbackResultUriToErrorResponse(URI.create(uri.toString()));
        // An error response in the callback URI takes precedence over any code. It is wrapped in
        // an OAuthException so that onError can unwrap its ErrorInfo.
        if (errorResponse != null) {
            onError(this.authState, OAuthException.forAuthorizationCodeGrantError(errorResponse));
            return;
        }
        // get response
        final CodeResponse codeResponse = new CodeResponse();
        codeResponse.code = uri.getQueryParameter("code");
        if (codeResponse.code == null || codeResponse.code.isEmpty()) {
            onError(this.authState, new ErrorInfo(AuthErrorType.INVALID_RESPONSE, null, null, "callback URI does not contain a code"));
            return;
        }
        // Code-only flows stop here and deliver the raw code; every other flow goes on to exchange
        // the code for tokens.
        if (this.authState.flow == OAuth2Authenticator.Flow.AUTHORIZATION_CODE_FLOW_CODE_ONLY) {
            sendResponse(this.authState, codeResponse);
            return;
        }
        // complete token authorization flow
        final TokenAuthorizationRequest tokenRequest = new TokenAuthorizationRequest();
        tokenRequest.clientId = this.authState.authParams.clientId;
        tokenRequest.redirectUri = this.authState.authParams.redirectUri;
        tokenRequest.grantType = "authorization_code";
        tokenRequest.code = codeResponse.code;
        // The exchange does network I/O, so it runs on the executor while a progress status is
        // shown. Success and failure are both posted back through handler, because sendResponse
        // and onError start activities and change views. Any Throwable, not only OAuthException,
        // ends in onError.
        scheduleAsyncOperation(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        final AndroidAuthenticator auth = new AndroidAuthenticator(AuthFlowActivity.this, AuthFlowActivity.this.authState.clientSettings);
                        final TokenResponse tokenResponse = auth.completeTokenAuthorizationFlow(AuthFlowActivity.this.authState, codeResponse);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendResponse(AuthFlowActivity.this.authState, tokenResponse);
                            }
                        });
                    }
                    catch (final Throwable throwable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onError(AuthFlowActivity.this.authState, throwable);
                            }
                        });
                    }
                }
            },
            new MessageBuilder(LogMessage.Level.INFO).withMessage(R.string.status_auth_acquiring_access_tokens).get()
        );
    }

    /**
     * Unwraps an OAuthException to its own ErrorInfo. Any other throwable becomes UNKNOWN_ERROR
     * carrying only its message, which may be null.
     */
    private void onError(AuthState authState, Throwable throwable) {
        if (throwable instanceof OAuthException) {
            onError(authState, ((OAuthException)throwable).getErrorInfo());
            return;
        }
        onError(authState, new ErrorInfo(AuthErrorType.UNKNOWN_ERROR, null, null, throwable.getMessage()));
    }

    /**
     * Without the forward option the error is shown locally, which keeps the activity open so the
     * user can retry or cancel.
     */
    private void onError(AuthState authState, ErrorInfo error) {
        // option bit 1: deliver the error to the result receiver instead of showing it
        if ((authState.options & AndroidAuthenticator.OPT_FORWARD_ERRORS) != 0) {
            sendErrorResponse(authState, error);
            return;
        }
        setStatus(AndroidOAuth.createErrorMessage(this, error), false);
    }

    /**
     * The description is used only for the on-screen message; the ErrorInfo sent to the stateless
     * receiver carries just the error type. The title is derived from that ErrorInfo through
     * AndroidOAuth.
     */
    private void onStatelessError(final AuthErrorType errorType, final String desc) {
        final ErrorInfo errorInfo = new ErrorInfo(errorType, null, null, null);
        if (this.statelessErrorReceiver != null) {
            sendStatelessErrorMessage(this.statelessErrorReceiver, errorInfo);
            return;
        }
        setStatus(new MessageBuilder(LogMessage.Level.ERROR).withTitle(AndroidOAuth.getTitleResource(errorInfo)).withMessage(desc).get(), false);
    }

    private void onRetryClick() {
        if (this.authState == null) {
            return;
        }

        scheduleAsyncOperation(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        // The state is checked again on the worker thread, and a missing state is
                        // reported as INTERNAL_ERROR through the normal error path.
                        if (AuthFlowActivity.this.authState == null) {
                            throw new OAuthException(AuthErrorType.INTERNAL_ERROR, null, null);
                        }

                        // restart authentication
                        final AndroidAuthenticator auth = new AndroidAuthenticator(AuthFlowActivity.this, AuthFlowActivity.this.authState.clientSettings);
                        // The new flow reuses the saved flow, instance URI, parameters, result
                        // receiver, options and user data, so its result reaches the same receiver
                        // as the first attempt. Once it has started, this activity finishes on the
                        // main thread.
                        auth.startFlow(
                            AuthFlowActivity.this.authState.flow,
                            AuthFlowActivity.this.authState.instanceUri,
                            AuthFlowActivity.this.authState.authParams,
                            AuthFlowActivity.this.getResultReceiver(AuthFlowActivity.this.authState),
                            AuthFlowActivity.this.authState.options,
                            AndroidAuthenticator.getAndroidUserData(AuthFlowActivity.this.authState)
                        );
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                    catch (final Throwable throwable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onError(AuthFlowActivity.this.authState, throwable);
                            }
                        });
                    }

                }
            },
            new MessageBuilder(LogMessage.Level.INFO).withMessage(R.string.status_auth_looking_up_authorization_service).get()
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) button just closes the activity, the same as cancel.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the running task and asks the executor to stop, so workers do not outlive the
        // activity's use of them.
        if (this.userOperation != null) {
            this.userOperation.cancel(true);
            this.userOperation = null;
        }
        this.executor.shutdownNow();
    }

    /**
     * The status is set before the task is queued, so the progress view appears at once. With a
     * delay of zero the task runs as soon as a pool thread is free, and any earlier task is
     * cancelled with interruption first.
     */
    private void scheduleAsyncOperation(final Runnable task, final Message status) {
        setStatus(status, true);
        if (this.userOperation != null) {
            this.userOperation.cancel(true);
            this.userOperation = null;
        }
        this.userOperation = this.executor.schedule(task, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts the receiver as an activity with an explicit component and the given extras, then
     * finishes this one. Without a receiver it falls back to a stateless INVALID_PARAMETERS error
     * and returns false.
     */
    private boolean sendResponse(AuthState authState, Bundle resultBundle) {
        ComponentName receiver = getResultReceiver(authState);
        if (receiver == null) {
            onStatelessError(AuthErrorType.INVALID_PARAMETERS, "result receiver component not set");
            return false;
        }
        Log.d(TAG, "invoking result receiver for state \"" + authState.authParams.state + "\" : " + receiver);
        Intent i = new Intent(RESULT_INTENT_ACTION);
        i.setComponent(receiver);
        i.putExtras(resultBundle);
        startActivity(i);
        finish();
        return true;
    }

    /**
     * The receiver is stored in user data as a flattened component string. For example,
     * "a.b/.Receiver" unflattens to package a.b and class a.b.Receiver. Missing user data, a
     * missing entry, or a string that unflattenFromString cannot parse all give null.
     */
    private ComponentName getResultReceiver(AuthState authState) {
        String componentStr = authState.userData != null
            ? authState.userData.get(AndroidAuthenticator.USER_DATA_RESULT_RECEIVER)
            : null;
        return componentStr != null ? ComponentName.unflattenFromString(componentStr) : null;
    }

    /**
     * Same delivery as sendResponse, but with no auth state and no null check, so the caller must
     * pass a non-null receiver.
     */
    private void sendStatelessMessage(ComponentName receiver, Bundle resultBundle) {
        Log.d(TAG, "invoking stateless result receiver: " + receiver);
        Intent i = new Intent(RESULT_INTENT_ACTION);
        i.setComponent(receiver);
        i.putExtras(resultBundle);
        startActivity(i);
        finish();
    }

    /**
     * Each bundle carries the response type, the full auth state as JSON, and the response as
     * JSON. handleResultIntent reads them back with the same keys.
     */
    private void sendResponse(AuthState authState, CodeResponse codeResponse) {
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable(RESULT_EXTRA_TYPE, ResponseType.CODE);
        resultBundle.putString(RESULT_EXTRA_STATE, Serialization.toJson(authState));
        resultBundle.putString(RESULT_EXTRA_AUTH_RESPONSE, Serialization.toJson(codeResponse));
        sendResponse(authState, resultBundle);
    }

    private void sendResponse(AuthState authState, TokenResponse tokenResponse) {
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable(RESULT_EXTRA_TYPE, ResponseType.TOKEN);
        resultBundle.putString(RESULT_EXTRA_STATE, Serialization.toJson(authState));
        resultBundle.putString(RESULT_EXTRA_AUTH_RESPONSE, Serialization.toJson(tokenResponse));
        sendResponse(authState, resultBundle);
    }

    /**
     * Error bundles carry the ErrorInfo under the error key and its OAuth error response under the
     * response key. handleResultIntent reads only the ErrorInfo.
     */
    private void sendErrorResponse(AuthState authState, ErrorInfo errorInfo) {
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable(RESULT_EXTRA_TYPE, ResponseType.ERROR);
        resultBundle.putString(RESULT_EXTRA_STATE, Serialization.toJson(authState));
        resultBundle.putString(RESULT_EXTRA_AUTH_ERROR, Serialization.toJson(errorInfo));
        resultBundle.putString(RESULT_EXTRA_AUTH_RESPONSE, Serialization.toJson(errorInfo.getOAuthErrorResponse()));
        sendResponse(authState, resultBundle);
    }

    /**
     * With no auth state, the bundle has no state extra, so handleResultIntent finds no state
     * string for it.
     */
    private void sendStatelessErrorMessage(ComponentName receiver, ErrorInfo errorInfo) {
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable(RESULT_EXTRA_TYPE, ResponseType.ERROR);
        resultBundle.putString(RESULT_EXTRA_AUTH_ERROR, Serialization.toJson(errorInfo));
        sendStatelessMessage(receiver, resultBundle);
    }

    /**
     * Called by the receiving activity. NONE means the intent is not a result and no callback
     * runs, and an intent without extras returns UNKNOWN and also runs no callback. In every other
     * case exactly one callback runs and the decoded type is returned.
     */
    public static ResponseType handleResultIntent(Intent i, AuthenticatorCallbacks authenticatorCallbacks) {
        if (!RESULT_INTENT_ACTION.equals(i.getAction())) {
            return ResponseType.NONE;
        }
        Bundle extras = i.getExtras();
        if (extras == null) {
            return ResponseType.UNKNOWN;
        }
        Object typeObject = extras.getSerializable(RESULT_EXTRA_TYPE);
        // A missing or foreign type value becomes UNKNOWN and falls to the default branch, which
        // reports INTERNAL_ERROR.
        ResponseType type = typeObject instanceof ResponseType ? (ResponseType)typeObject : ResponseType.UNKNOWN;
        final AuthState authState = Serialization.fromJson(extras.getString(RESULT_EXTRA_STATE), AuthState.class);
        switch (type) {
            case CODE:
                // When fromJson gives null, the callback receives INTERNAL_ERROR instead, so each
                // recognised type still ends in exactly one callback.
                final CodeResponse codeResponse = Serialization.fromJson(extras.getString(RESULT_EXTRA_AUTH_RESPONSE), CodeResponse.class);
                if (codeResponse != null) {
                    authenticatorCallbacks.onCodeReceived(authState, codeResponse);
                }
                else {
                    authenticatorCallbacks.onError(authState, new ErrorInfo(AuthErrorType.INTERNAL_ERROR, null, null, null));
                }
                break;
            case TOKEN:
                final TokenResponse tokenResponse = Serialization.fromJson(extras.getString(RESULT_EXTRA_AUTH_RESPONSE), TokenResponse.class);
                if (tokenResponse != null) {
                    authenticatorCallbacks.onTokenReceived(authState, tokenResponse);
                }
                else {
                    authenticatorCallbacks.onError(authState, new ErrorInfo(AuthErrorType.INTERNAL_ERROR, null, null, null));
                }
                break;
            case REFRESHED_TOKEN:
                final TokenRefreshResponse refreshTokenResponse = Serialization.fromJson(extras.getString(RESULT_EXTRA_AUTH_RESPONSE), TokenRefreshResponse.class);
                if (refreshTokenResponse != null) {
                    authenticatorCallbacks.onTokenRefreshed(authState, refreshTokenResponse);
                }
                else {
                    authenticatorCallbacks.onError(authState, new ErrorInfo(AuthErrorType.INTERNAL_ERROR, null, null, null));
                }
                break;
            case ERROR:
                // The error case reads the error key, not the response key written alongside it.
                final ErrorInfo errorInfo= Serialization.fromJson(extras.getString(RESULT_EXTRA_AUTH_ERROR), ErrorInfo.class);
                if (errorInfo != null) {
                    authenticatorCallbacks.onError(authState, errorInfo);
                }
                else {
                    authenticatorCallbacks.onError(authState, new ErrorInfo(AuthErrorType.INTERNAL_ERROR, null, null, null));
                }
                break;
            default:
                authenticatorCallbacks.onError(authState, new ErrorInfo(AuthErrorType.INTERNAL_ERROR, null, null, null));
                break;
        }
        return type;
    }

    /**
     * isError is true for levels at or above ERROR; other levels outside VERBOSE, DEBUG and INFO
     * still get the themed colours but leave the content background unset. Example: INFO with
     * progress shown keeps the default colours, clears the content background and hides retry. An
     * ERROR after a failed exchange, with progress hidden, shows an enabled retry. A stateless
     * ERROR shows retry disabled, because authState is null.
     */
    private void setStatus(final Message status, boolean progressVisible) {
        final boolean isError = status.level.getLevel() >= LogMessage.Level.ERROR.getLevel();
        final boolean retryEnabled = this.authState != null && !progressVisible;
        final CharSequence statusTitle = Message.getTitle(this, status);
        final CharSequence statusMessage = Message.getMessage(this, status);
        final Drawable backgroundDrawable;
        final ColorStateList textColors;
        switch (status.level) {
            case VERBOSE:
            case DEBUG:
            case INFO:
                backgroundDrawable = this.defaultBackground;
                textColors = this.defaultStatusTextColors;
                break;
            default:
                // android.R.attr.colorError exists only from API 26 (O). Older versions take the
                // text colours from a colour resource of this package instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.background, android.R.attr.colorError});
                    try {
                        backgroundDrawable = a.getDrawable(0);
                        textColors = a.getColorStateList(1);
                    }
                    finally {
                        a.recycle();
                    }
                }
                else {
                    TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.background});
                    try {
                        backgroundDrawable = a.getDrawable(0);
                        textColors = ActivityCompat.getColorStateList(this, R.color.background_statusError);
                    }
                    finally {
                        a.recycle();
                    }
                }
                break;
        }
        // Only error-level statuses give the whole content area a background; lower levels leave
        // it with none.
        this.contentLayout.setBackground(isError ? backgroundDrawable : null);
        this.progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        // When the bar is hidden, it is reset to a determinate, empty state.
        if (!progressVisible) {
            this.progressBar.setIndeterminate(false);
            this.progressBar.setProgress(0);
            this.progressBar.setMax(0);
        }
        this.statusLayout.setBackground(backgroundDrawable);
        // The icon is hidden and cleared on every call, though its tint is still set from the
        // default text colour.
        this.statusIcon.setVisibility(View.GONE);
        this.statusIcon.setImageDrawable(null);
        this.statusIcon.setColorFilter(textColors.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
        this.statusTitleText.setVisibility(!TextUtils.isEmpty(statusTitle) ? View.VISIBLE : View.GONE);
        this.statusTitleText.setText(statusTitle);
        this.statusTitleText.setTextColor(textColors);
        this.statusText.setVisibility(!TextUtils.isEmpty(statusMessage) ? View.VISIBLE : View.GONE);
        this.statusText.setText(statusMessage);
        this.statusText.setTextColor(textColors);
        // INVISIBLE rather than GONE keeps the button row's space reserved while it is not shown.
        this.buttonLayout.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
        // Retry is shown for every error status but enabled only when an auth state exists and no
        // progress is running.
        this.retryButton.setVisibility(isError && retryEnabled || isError ? View.VISIBLE : View.GONE);
        this.retryButton.setEnabled(isError && retryEnabled);
    }

    /**
     * Kinds of result stored under RESULT_EXTRA_TYPE. This activity's senders write CODE, TOKEN
     * and ERROR, while NONE and UNKNOWN are only return values of handleResultIntent.
     */
    public enum ResponseType {
        CODE,
        TOKEN,
        REFRESHED_TOKEN,
        ERROR,
        UNKNOWN,
        NONE,
    }

}
