/*
 * Sends java.util.logging records to Android logcat. A single shared handler is attached to the
 * root logger by register() and detached by unregister(). Each published record is written as one
 * logcat line, plus a second line with the stack trace when it carries a throwable.
 */
package ch.abacus.android.lib.logging;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A handler for {@link java.util.logging.Logger} which logs to logcat with {@link android.util.Log}.
 */
public class AndroidLogHandler extends Handler {

  /**
   * Shared handler used by the static register() and unregister(). It is created lazily on the
   * first register() and kept after unregister(), so a later register() reattaches the same
   * object.
   */
  private static AndroidLogHandler instance;

  /**
   * Tag of this handler's own error messages.
   */
  private final String tag;

  public AndroidLogHandler() {
    this(AndroidLogHandler.class.getSimpleName());
  }

  /**
   * @param tag tag of this handler's own error messages
   */
  public AndroidLogHandler(String tag) {
    this.tag = tag;
  }

  /**
   * Compares by identity, so calling register() repeatedly never adds the handler twice.
   */
  private static synchronized void register(Logger logger, AndroidLogHandler handler) {
    // don't re-add.
    for (Handler h : logger.getHandlers()) {
      if (h == handler) {
        // fast path
        return;
      }
    }
    logger.addHandler(handler);
  }

  /**
   * Removes every attached occurrence of this exact handler, not only the first one.
   */
  private static synchronized void unregister(Logger logger, AndroidLogHandler handler) {
    for (Handler h : logger.getHandlers()) {
      if (h == handler) {
        logger.removeHandler(h);
      }
    }
  }

  /**
   * The logger named "" is the root logger, so records from any logger that passes records up to
   * its parents reach logcat.
   */
  public static synchronized void register() {
    if (instance == null) {
      instance = new AndroidLogHandler();
    }
    // add to root
    Logger rootLogger = LogManager.getLogManager().getLogger("");
    register(rootLogger, instance);
  }

  /**
   * Does nothing when register() was never called.
   */
  public static synchronized void unregister() {
    if (instance != null) {
      Logger rootLogger = LogManager.getLogManager().getLogger("");
      unregister(rootLogger, instance);
    }
  }

  @Override
  public void close() {
    // nothing to close
  }

  @Override
  public void flush() {
    // nothing to flush
  }

  @Override
  public void publish(LogRecord record) {
    // Handler.isLoggable applies this handler's own level and filter before anything is written.
    if (!super.isLoggable(record)) {
      return;
    } else {
      // The logger name becomes the logcat tag, and this handler's own tag is used when the record
      // has no logger name.
      String tag = record.getLoggerName();
      if (tag == null) {
        tag = this.tag;
      }
      // Keeps only the last 30 characters. For example, a 42-character logger name becomes
      // substring(12), so the trailing class name survives.
      if (tag.length() > 30) {
        tag = tag.substring(tag.length() - 30);
      }
      // A RuntimeException thrown while writing is logged under the handler's own tag instead of
      // reaching the caller.
      try {
        int priority = getAndroidLevel(record.getLevel());
        Log.println(priority, tag, record.getMessage());
        if (record.getThrown() != null) {
          Log.println(priority, tag, Log.getStackTraceString(record.getThrown()));
        }
      } catch (RuntimeException e) {
        Log.e(this.tag, "Error logging message.", e);
      }
    }
  }

  /**
   * Maps by numeric threshold, so custom levels also fit. SEVERE (1000) gives ERROR, WARNING (900)
   * gives WARN, INFO (800) gives INFO, CONFIG (700) gives DEBUG, and FINE (500) or lower gives
   * VERBOSE. A custom level of 950 gives WARN.
   */
  private static int getAndroidLevel(Level level) {
    int value = level.intValue();
    if (value >= 1000) { // SEVERE
      return Log.ERROR;
    } else if (value >= 900) { // WARNING
      return Log.WARN;
    } else if (value >= 800) { // INFO
      return Log.INFO;
    } else if (value >= 700) { // CONFIG
      return Log.DEBUG;
    } else {
      return Log.VERBOSE;
    }
  }
}
