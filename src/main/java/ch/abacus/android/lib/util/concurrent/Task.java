package ch.abacus.android.lib.util.concurrent;

/**
 * A unit of background work, run by {@link AsyncTaskExecutor}.
 *
 * @param <Result> the result type
 */
public interface Task<Result> {

    /**
     * Runs the task on a worker thread.
     *
     * @param callbacks lets the task poll cancellation and report progress
     * @return the result
     * @throws Exception any failure; it is reported to the listener
     */
    Result execute(TaskCallbacks callbacks) throws Exception;
}
