/*
 * Process-wide singleton that shows user messages and errors on the current or given activity and
 * manages system notifications. A NotificationMessageBuilder gathers the message and calls show().
 * show() resolves the activity, expands any throwable into text through the ordered
 * ErrorDescriptorFactory chain, and then builds a snackbar-style LunchBar on the UI thread. When
 * USE_SNACKBAR is false it builds a custom toast instead. Shown bars and toasts are tracked per
 * activity in weak maps so the dismiss methods can close them. Registered listeners are notified
 * on the main looper after each message is shown.
 */
package ch.abacus.android.lib.manager.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.ErrorDescriptorFactory;
import ch.abacus.android.lib.message.ErrorDescriptorFactoryContext;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActivityUtils;
import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.lib.widget.LunchBar;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class NotificationManager {

  public interface MessageListener {

    /**
     * @param message the shown message
     */
    void onShowMessage(Message message);
  }

  /**
   * Created by the first instance() call. The application passed to later calls is ignored.
   */
  private static NotificationManager instance;

  /**
   * get singleton instance
   *
   * @param application the application
   * @return singleton instance of {@code NotificationManager}
   */
  public synchronized static NotificationManager instance(Application application) {
    if (instance == null) {
      instance = new NotificationManager(application);
    }
    return instance;
  }

  protected final Application application;
  protected final TaskManager taskManager;
  /**
   * Searched front to back. New factories are inserted at index 0, so the base factory added in
   * the constructor stays last. The list is guarded by its own monitor.
   */
  protected final List<ErrorDescriptorFactory> errorMessageFactories = new ArrayList<>();
  /**
   * A set, so registering the same listener twice is a no-op that returns false.
   */
  protected final Set<MessageListener> messageListeners = new HashSet<>();
  /**
   * Keyed weakly by activity, so entries vanish once an activity is collected. It holds at most
   * one visible toast per activity.
   */
  protected final WeakHashMap<Activity, Toast> activityToasts = new WeakHashMap<>();
  /**
   * Bars are held through WeakReference, so dismissed and collected bars simply read as null
   * later.
   */
  protected final WeakHashMap<Activity, List<WeakReference<BaseTransientBottomBar<?>>>> activityMessageViews
    = new WeakHashMap<>();
  private final android.app.NotificationManager notificationManager;

  /**
   * Bound to the main looper, so listener callbacks run on the UI thread whatever thread calls
   * show().
   */
  private final Handler handler;

  private NotificationManager(Application application) {

    this.application = application;
    this.taskManager = TaskManager.instance(application);
    this.notificationManager = (android.app.NotificationManager) application
      .getSystemService(Context.NOTIFICATION_SERVICE);
    this.handler = new Handler(Looper.getMainLooper());

    addErrorMessageFactory(new BaseErrorDescriptorFactory());
  }

  /**
   * The anonymous context is handed to each factory, so a factory can call back into the full
   * chain, as the base factory does for a RestClientException cause. The nested call re-enters the
   * same monitor, which Java allows.
   */
  public ErrorDescriptor getErrorDescriptor(final Throwable throwable) {
    return new ErrorDescriptorFactoryContext() {
      @Override
      public ErrorDescriptor forThrowable(Throwable throwable) {
        synchronized (errorMessageFactories) {
          // The first non-null descriptor wins, so newer factories override older ones.
          for (ErrorDescriptorFactory f : errorMessageFactories) {
            ErrorDescriptor md = f.forThrowable(this, throwable);
            if (md != null) {
              return md;
            }
          }
        }
        // Reached only when every factory returns null or none are registered, for example after
        // the base factory has been removed.
        return new ErrorDescriptor(Status.Type.UNKNOWN_ERROR, R.string.error_unexpected, throwable);
      }
    }.forThrowable(throwable);
  }

  public Handler getHandler() {
    return handler;
  }

  public boolean addErrorMessageFactory(ErrorDescriptorFactory errorDescriptorFactory) {
    synchronized (errorMessageFactories) {
      if (!errorMessageFactories.contains(errorDescriptorFactory)) {
        // Duplicates are detected with equals() and rejected with false. Accepted factories take
        // priority over all earlier ones.
        errorMessageFactories.add(0, errorDescriptorFactory);
        return true;
      } else {
        return false;
      }
    }
  }

  public boolean removeErrorMessageFactory(ErrorDescriptorFactory errorDescriptorFactory) {
    synchronized (errorMessageFactories) {
      return errorMessageFactories.remove(errorDescriptorFactory);
    }
  }

  public boolean addMessageListener(MessageListener messageListener) {
    synchronized (messageListeners) {
      return messageListeners.add(messageListener);
    }
  }

  public boolean removeMessageListener(MessageListener messageListener) {
    synchronized (messageListeners) {
      return messageListeners.remove(messageListener);
    }
  }

  public NotificationMessageBuilder newMessage() {
    return new NotificationMessageBuilder(this);
  }

  public NotificationMessageBuilder newMessage(Message message) {
    return new NotificationMessageBuilder(this, message);
  }

  /**
   * Uses the builder's activity if it is still alive, otherwise the task manager's current
   * activity. With neither, the message is dropped and listeners are not told.
   */
  void show(final NotificationMessageBuilder notificationMessageBuilder) {

    Activity activity = (notificationMessageBuilder.activityRef != null) ? notificationMessageBuilder.activityRef.get() : null;
    if (activity == null) {
      activity = taskManager.getCurrentActivity();
    }
    if (activity == null) {
      return;
    }

    Message message = notificationMessageBuilder.get();

    // A missing level counts as _UNKNOWN, which falls through to the error layout.
    LogMessage.Level level = message.level == null ? LogMessage.Level._UNKNOWN : message.level;
    CharSequence messageTitle = Message.getTitle(application, message);
    CharSequence messageText = Message.getMessage(application, message);
    MessageCallback messageCallback = notificationMessageBuilder.messageCallback;
    // With a throwable, the text becomes "caller text:\n" followed by the printed descriptor. For
    // example, "Upload failed" plus a lookup failure reads "Upload failed:\n" followed by the
    // lookup message. An empty caller text leaves only the descriptor output.
    if (message.throwable != null) {
      StringBuilder text = new StringBuilder();
      if (!StringUtils.isNullOrEmpty(messageText)) {
        text.append(messageText);
        text.append(":\n");
      }
      ErrorDescriptor errorDescriptor = getErrorDescriptor(message.throwable);
      ErrorDescriptor.print(activity, text, errorDescriptor, 0);
      messageText = text;
      // An explicit callback from the builder always wins. Otherwise the descriptor's fix-it
      // action, if any, becomes a single action button.
      if (messageCallback == null) {
        Action action = errorDescriptor.getFixItAction(activity);
        if (action != null) {
          messageCallback = new ActionMessageCallback(action);
        }
      }
    }
    enqueueMessage(activity, level, messageTitle, messageText, messageCallback);

    // Each listener gets its own posted runnable, and get() is called again when that runnable
    // runs.
    synchronized (messageListeners) {
      for (final MessageListener messageListener : messageListeners) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            messageListener.onShowMessage(notificationMessageBuilder.get());
          }
        });
      }
    }
  }

  public void showNotification(int id, Notification notification) {
    notificationManager.notify(id, notification);
  }

  public void cancelNotification(int id) {
    notificationManager.cancel(id);
  }

  /**
   * Removing under the lock first ensures that two callers cannot both cancel the same toast.
   */
  public void dismissErrorToast(Activity activity) {
    Toast toast;
    synchronized (activityToasts) {
      toast = activityToasts.remove(activity);
    }
    if (toast != null) {
      toast.cancel();
    }
  }

  /**
   * Forgets all bars tracked for the activity and dismisses those still reachable.
   */
  public void dismissSnackbars(Activity activity) {
    final List<WeakReference<BaseTransientBottomBar<?>>> bottomBars;
    synchronized (activityMessageViews) {
      bottomBars = activityMessageViews.remove(activity);
    }
    if (bottomBars != null) {
      for (WeakReference<BaseTransientBottomBar<?>> bar : bottomBars) {
        BaseTransientBottomBar<?> snackBar = bar.get();
        if (snackBar != null) {
          snackBar.dismiss();
        }
      }
    }
  }


  /**
   * runOnUiThread runs the block at once when already on the UI thread, and posts it otherwise.
   * The view is built and shown there either way. A null result from either builder means nothing
   * is shown.
   */
  protected void enqueueMessage(final Activity activity, final LogMessage.Level level, final CharSequence messageTitle, final CharSequence messageText, final MessageCallback messageCallback) {

    activity.runOnUiThread(() -> {
      if (USE_SNACKBAR) {
        LunchBar bar = createLunchBar(activity, level, messageTitle, messageText, messageCallback);
        if (bar != null) {
          showMessageView(activity, bar);
        }
      } else {
        Toast toast = createToast(activity, level, messageTitle, messageText);
        if (toast != null) {
          showToast(activity, toast);
        }
      }
    });
  }

  /**
   * Replacing the map entry first and then cancelling the previous toast keeps at most one toast
   * per activity.
   */
  private void showToast(Activity activity, Toast toast) {
    Toast prevToast;
    synchronized (activityToasts) {
      prevToast = activityToasts.put(activity, toast);
    }
    if (prevToast != null) {
      prevToast.cancel();
    }
    toast.show();
  }

  /**
   * The bar is recorded before show() so that dismissSnackbars can reach it as soon as it is
   * visible.
   */
  private <B extends BaseTransientBottomBar> void showMessageView(Activity activity, B bar) {
    synchronized (activityMessageViews) {
      List<WeakReference<BaseTransientBottomBar<?>>> views = activityMessageViews.get(activity);
      if (views == null) {
        views = new ArrayList<>();
        activityMessageViews.put(activity, views);
      }
      views.add(new WeakReference(bar));
    }
    bar.show();
  }

  /**
   * VERBOSE, DEBUG and INFO use the info layout, and WARN uses the warning layout. Every other
   * level, including _UNKNOWN, uses the error layout. An empty title or text is hidden with GONE
   * rather than left as blank space.
   */
  protected Toast createToast(Activity activity, LogMessage.Level level, CharSequence messageTitle, CharSequence messageText) {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    int layoutId;
    switch (level) {
      case VERBOSE:
      case DEBUG:
      case INFO:
        layoutId = R.layout.toast_info;
        break;
      case WARN:
        layoutId = R.layout.toast_warning;
        break;
      default:
        layoutId = R.layout.toast_error;
        break;
    }
    View layout = inflater.inflate(layoutId, null);

    TextView titleText = (TextView) layout.findViewById(R.id.title_text);
    TextView messageTextView = (TextView) layout.findViewById(R.id.message_text);

    if (!TextUtils.isEmpty(messageTitle)) {
      titleText.setText(messageTitle);
      titleText.setVisibility(View.VISIBLE);
    } else {
      titleText.setText(null);
      titleText.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(messageText)) {
      messageTextView.setText(messageText);
      messageTextView.setVisibility(View.VISIBLE);
    } else {
      messageTextView.setText(null);
      messageTextView.setVisibility(View.GONE);
    }

    Toast toast = new Toast(activity);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(layout);
    // Stretches across the full width at the bottom of the screen.
    toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    return toast;
  }

  /**
   * maximum number of lines of a collapsed message
   */
  public static final int SNACKBAR_MESSAGE_MAX_LINES = 3;

  /**
   * copied from {@link com.google.android.material.snackbar.Snackbar#LENGTH_INDEFINITE}
   * better readability in local code
   */
  public static final int SNACKBAR_MIN_DURATION_PROBLEMS = -2;

  /**
   * copied from {@link com.google.android.material.snackbar.Snackbar#LENGTH_INDEFINITE}
   * better readability in local code
   */
  public static final int SNACKBAR_MIN_DURATION_WITH_ACTIONS = -2;

  /**
   * copied from {@link com.google.android.material.snackbar.Snackbar#LENGTH_LONG}
   * better readability in local code
   */
  public static final int SNACKBAR_DURATION_DEFAULT = 0;

  /**
   * if set to true, then use snackbar as notification/messaging view,
   * otherwise use a custom toast view
   */
  public static final boolean USE_SNACKBAR = true;

  /**
   * Returns null when the activity's content view is not a ViewGroup, because the bar needs a
   * parent. The caller then shows nothing. Layouts are chosen by level exactly as in createToast.
   */
  protected LunchBar createLunchBar(
    Activity activity,
    LogMessage.Level level,
    CharSequence messageTitle,
    CharSequence messageText,
    final MessageCallback messageCallback) {

    // use contentView ref to get correct parent
    View view = ActivityUtils.getContentView(activity);
    if (!(view instanceof ViewGroup)) {
      return null;
    }
    ViewGroup contentView = (ViewGroup) view;
    final Context context = view.getContext();

    int layoutId;
    switch (level) {
      case VERBOSE:
      case DEBUG:
      case INFO:
        layoutId = R.layout.toast_info;
        break;
      case WARN:
        layoutId = R.layout.toast_warning;
        break;
      default:
        layoutId = R.layout.toast_error;
        break;
    }
    View layout = View.inflate(context, layoutId, null);
    TextView titleText = (TextView) layout.findViewById(R.id.title_text);
    TextView messageTextView = (TextView) layout.findViewById(R.id.message_text);
    MaterialButton moreButton = (MaterialButton) layout.findViewById(R.id.moreButton);
    ViewGroup actionBarForm = (ViewGroup) layout.findViewById(R.id.action_button_layout);

    // set title and message
    titleText.setText(messageTitle);

    messageTextView.setText(messageText);

    // set max 3 lines for message view to cut a message with more than 3 lines and display a more-button
    // other toast fields set and displayed
    // we have to use the post method to wait until everything is measured to determine the line count
    messageTextView.post(() -> {
      if (messageTextView.getLineCount() > SNACKBAR_MESSAGE_MAX_LINES) {   // FIXME: use getHeight instead of line count for longer lines
        messageTextView.setMaxLines(SNACKBAR_MESSAGE_MAX_LINES);
        messageTextView.setText(messageText);
        moreButton.setOnClickListener(v -> {
          moreButton.setVisibility(View.GONE);
          messageTextView.setMaxLines(Integer.MAX_VALUE);      // set back to unlimited mode
          messageTextView.setText(messageText);
        });
      } else {
        moreButton.setVisibility(View.GONE);
      }
    });

    // inflate infiniteToastLayout in Snackbar
    final LunchBar bar = new LunchBar(contentView, layout,
      new ContentViewCallback() {
        @Override
        public void animateContentIn(int delay, int duration) {
        }

        @Override
        public void animateContentOut(int delay, int duration) {
        }
      });
    // use minimum default duration
    bar.setDuration(SNACKBAR_DURATION_DEFAULT);

    // hide the latter content if the message does not have any actions
    // only show if we have a callback
    if (messageCallback != null) {
      // dismiss and fire callback
      bar.addCallback(new BaseTransientBottomBar.BaseCallback<LunchBar>() {
        @Override
        public void onDismissed(LunchBar transientBottomBar, int event) {
          super.onDismissed(transientBottomBar, event);
          messageCallback.onDismissed();
        }
      });

      // add the actions
      int[] actions = messageCallback.getActions();
      if (actions != null) {
        for (final int action : actions) {
          CharSequence actionLabel = messageCallback.getActionLabel(context, action);

          // add button
          MaterialButton button = new MaterialButton(context, null, R.attr.borderlessButtonStyle);
          button.setTextColor(0xffffffff);
          button.setText(actionLabel);
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (messageCallback.onActionClicked(activity, action)) {
                // dismiss and fires callback
                bar.dismiss();
              }
            }
          });
          LinearLayout.LayoutParams lp = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
          actionBarForm.addView(button, lp);
        }
        // An empty action array hides the button row.
        actionBarForm.setVisibility(actions.length > 0 ? View.VISIBLE : View.GONE);
      } else {
        // hide the action form if we don't have any actions
        actionBarForm.setVisibility(View.GONE);
      }

      // determine duration
      int duration = bar.getDuration();

      // minimum duration if there are any actions
      if (actions != null) {
        duration = snackBarMaxDuration(duration, SNACKBAR_MIN_DURATION_WITH_ACTIONS);
      }

      // minimum duration if this is a warning
      if (level.getLevel() >= LogMessage.Level.WARN.getLevel()) {
        duration = snackBarMaxDuration(duration, SNACKBAR_MIN_DURATION_PROBLEMS);
      }
      bar.setDuration(duration);
    } else {
      // hide the action form if we don't have a callback
      actionBarForm.setVisibility(View.GONE);
    }

    return bar;
  }

  /**
   * Picks the longer-lasting of two durations, where zero and below are Snackbar codes and a more
   * negative code wins. (0, -2) and (-1, -2) give -2, (0, 5000) gives 5000, and (3000, -2) keeps
   * 3000.
   */
  protected static int snackBarMaxDuration(final int duration, final int maxDuration) {
    if ((duration <= 0 && maxDuration < duration) || (duration >= 0 && maxDuration > duration)) {
      return maxDuration;
    } else {
      return duration;
    }
  }

  /**
   * Adapts a single Action into a one-button callback. The action id is ignored because only id 0
   * is ever offered. A click dismisses the bar only when Action.invoke returns true.
   */
  public static class ActionMessageCallback implements MessageCallback {

    private final Action action;

    public ActionMessageCallback(Action action) {
      this.action = action;
    }

    @Override
    public CharSequence getActionLabel(Context context, int actionId) {
      return action.getLabel(context);
    }

    @Override
    public boolean onActionClicked(Activity activity, int actionId) {
      return Action.invoke(activity, action);
    }

    @Override
    public int[] getActions() {
      return new int[]{0};
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onShown() {
    }
  }
}
