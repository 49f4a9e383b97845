/*
 * Non-instantiable holder of the log severity enum; each level carries its Android log priority.
 */
package ch.abacus.android.message;

import android.util.Log;

/**
 * Log message levels shared by {@link Message}, the lib notification manager, forms and the auth flow.
 */
public final class LogMessage {
    /**
     * There are no instances; only the nested enum is used.
     */
    private LogMessage() {}

    /**
     * message level, ordered by severity (android log priorities: ERROR &gt;= WARN &gt;= INFO ...)
     */
    public enum Level {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR),
        /**
         * A value of 0 lies below every Android priority, so _UNKNOWN ranks under VERBOSE when
         * levels are compared by getLevel.
         */
        _UNKNOWN(0);

        private final int level;

        Level(int level) {
            this.level = level;
        }

        /**
         * @return the severity, comparable between levels
         */
        public int getLevel() {
            return level;
        }
    }
}
