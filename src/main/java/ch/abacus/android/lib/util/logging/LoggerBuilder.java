/*
 * Builds a java.util.logging Logger through chained setters and a final build. build checks the
 * required settings, fetches the named logger, removes console handlers and sets the level to ALL.
 * It then adds a rotating file handler under the app's private files dir and an Android log
 * handler, each only if enabled and the logger has no handler of that type yet. Logger.getLogger
 * returns the same instance for the same name, so building the same name again does not stack
 * handlers.
 */
package ch.abacus.android.lib.util.logging;

import android.content.Context;
import android.util.Log;

import ch.abacus.android.lib.logging.AndroidLogHandler;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * <p>This util class may be used to create a {@link
 * Logger} that automatically adds
 * {@link AndroidLogHandler} and {@link FileHandler}
 * handlers. It also removes {@link ConsoleHandler}s.</p>
 *
 * <p>There is no write permission required to ensure that the {@link FileHandler} can
 * write into a log file, as the app logs into its own private files dir.</p>
 */
public final class LoggerBuilder {
    private static final String TAG = LoggerBuilder.class.getName();
    private String name;
    private String logFileName;
    private String logDirName = "log";
    private boolean androidLogging = true;
    private boolean fileLogging = false;
    /**
     * Byte limit per log file before FileHandler rotates to the next generation.
     */
    private int fileSizeLimit = 1038336;
    /**
     * Number of files in the rotation; with 3 the files carry generation numbers 0, 1 and 2.
     */
    private int numLogFiles = 3;

    /**
     * Set by build and read by the two add helpers, so those helpers only work after build has
     * fetched the logger.
     */
    private Logger logger;
    private Context context;

    public LoggerBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public LoggerBuilder setAndroidLogging(boolean enabled) {
        this.androidLogging = enabled;
        return this;
    }

    /**
     * The context must be non-null when file logging is enabled, since addFileHandler calls
     * getFilesDir on it.
     */
    public LoggerBuilder setFileLogging(boolean enabled, Context context) {
        this.context = context;
        this.fileLogging = enabled;
        return this;
    }

    public LoggerBuilder setLogFileName(String fileName) {
        this.logFileName = fileName;
        return this;
    }

    public LoggerBuilder setLogFileDir(String dirName) {
        this.logDirName = dirName;
        return this;
    }

    public LoggerBuilder setLogFileLimit(int bytes) {
        this.fileSizeLimit = bytes;
        return this;
    }

    public LoggerBuilder setNumLogFiles(int num) {
        this.numLogFiles = num;
        return this;
    }

    public Logger build() {
        if (name == null) {
            throw new IllegalArgumentException("Name not set.");
        }
        if (fileLogging && logFileName == null) {
            throw new IllegalArgumentException("Log file name not set.");
        }
        if (fileLogging && logDirName == null) {
            throw new IllegalArgumentException("Log dir name not set.");
        }

        // Handlers from an earlier build with the same name are still attached; the loop below
        // inspects them.
        logger = Logger.getLogger(name);

        Handler[] handlers = logger.getHandlers();
        boolean fileHandlerAdded = false;
        boolean androidHandlerAdded = false;
        // getHandlers returns an array, so removing a handler inside the loop does not disturb the
        // iteration.
        for (Handler handler : handlers) {
            if (handler instanceof ConsoleHandler) {
                // remove console handler as we always use our own handlers
                logger.removeHandler(handler);
            } else if (handler instanceof FileHandler) {
                fileHandlerAdded = true;
            } else if (handler instanceof AndroidLogHandler) {
                androidHandlerAdded = true;
            }
        }
        // Level ALL lets every record through to the handlers.
        logger.setLevel(Level.ALL);

        // The null check on logFileName repeats what the validation above already ensures when
        // file logging is on.
        if (!fileHandlerAdded && fileLogging && logFileName != null) {
            addFileHandler();
        }
        if (!androidHandlerAdded && androidLogging) {
            addAndroidLogHandler();
        }

        return logger;
    }

    private void addFileHandler() {
        try {
            File filesDir = context.getFilesDir();
            File logDir = new File(filesDir, logDirName);
            if (!logDir.exists()) {
                boolean ok = logDir.mkdirs();
                // If the directory can't be created, file logging is skipped and build still
                // returns the logger.
                if (!ok) {
                    Log.e(TAG, "Log directory could not be created");
                    return;
                }
            }

            // For logFileName "app" this gives files such as .../log/app0.txt and app1.txt, where
            // %g is the rotation generation; append is true, so existing content is kept across
            // restarts.
            String logFile = logDir.getAbsolutePath() + "/" + logFileName + "%g.txt";
            FileHandler logFileHandler = new FileHandler(logFile, fileSizeLimit, numLogFiles, true);
            logFileHandler.setFormatter(new SimpleFormatter());
            logger.addHandler(logFileHandler);
        } catch (IOException e) {
            // An IOException leaves the logger without a file handler; the failure is only logged
            // at debug level.
            Log.d(TAG, "Log file handler could not be created");
        }
    }

    private void addAndroidLogHandler() {
        // Records go to the Android log under this builder's TAG, whatever the logger's name.
        AndroidLogHandler androidLogHandler = new AndroidLogHandler(TAG);
        logger.addHandler(androidLogHandler);
    }

}
