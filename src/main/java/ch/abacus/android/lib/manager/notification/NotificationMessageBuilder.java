/*
 * Fluent builder for a notification message, adding an optional origin activity and callback to
 * the base MessageBuilder. Overridden setters only narrow the return type so chained calls stay on
 * this class. show() hands the builder to the manager that created it, which reads activityRef,
 * messageCallback and get() directly.
 */
package ch.abacus.android.lib.manager.notification;

import android.app.Activity;

import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;
import ch.abacus.android.message.MessageBuilder;

import java.lang.ref.WeakReference;

public class NotificationMessageBuilder extends MessageBuilder {

  /**
   * A weak reference, so show() silently does nothing once the manager has been collected.
   */
  private final WeakReference<NotificationManager> notificationManagerRef;

  /**
   * Package-private so NotificationManager.show can read them. Both stay null unless fromActivity
   * or withCallback is called.
   */
  WeakReference<Activity> activityRef;
  MessageCallback messageCallback;

  NotificationMessageBuilder(NotificationManager notificationManager, Message message) {

    super(message);
    this.notificationManagerRef = new WeakReference<>(notificationManager);
  }

  NotificationMessageBuilder(NotificationManager notificationManager) {
    this(notificationManager, null);
  }

  public NotificationMessageBuilder fromActivity(Activity activity) {
    // Held weakly so a pending builder does not keep a finished activity alive. A collected
    // activity makes show() fall back to the current one.
    this.activityRef = new WeakReference<>(activity);
    return this;
  }

  public NotificationMessageBuilder withCallback(MessageCallback messageCallback) {
    this.messageCallback = messageCallback;
    return this;
  }

  @Override
  public NotificationMessageBuilder withLevel(LogMessage.Level level) {
    super.withLevel(level);
    return this;
  }

  @Override
  public NotificationMessageBuilder withTitle(CharSequence title) {
    super.withTitle(title);
    return this;
  }

  @Override
  public NotificationMessageBuilder withTitle(int resId) {
    super.withTitle(resId);
    return this;
  }

  @Override
  public NotificationMessageBuilder withMessage(CharSequence message) {
    super.withMessage(message);
    return this;
  }

  @Override
  public NotificationMessageBuilder withMessage(int resId) {
    super.withMessage(resId);
    return this;
  }

  @Override
  public NotificationMessageBuilder forThrowable(Throwable throwable) {
    super.forThrowable(throwable);
    return this;
  }

  /**
   * Must be called last, after all setters, because the manager reads the builder's state at this
   * point.
   */
  public void show() {
    NotificationManager notificationManager = notificationManagerRef.get();
    if (notificationManager != null) {
      notificationManager.show(this);
    }
  }

}
