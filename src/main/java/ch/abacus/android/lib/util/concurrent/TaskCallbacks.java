package ch.abacus.android.lib.util.concurrent;

/**
 * What a running {@link Task} may ask of and tell its executor.
 */
public interface TaskCallbacks {

    /**
     * @return true once the task should stop
     */
    boolean isCancelled();

    /**
     * Reports progress: value of max.
     */
    void notifyProgressChanged(int value, int max);

    /**
     * Sets (or, with a null value, removes) a piece of text describing the task, e.g. a status.
     */
    void setExtraText(String key, String value);
}
