/*
 * Callback contract through which a task's executor reports the lifecycle, progress, status text
 * and outcome of one run.
 */
package ch.abacus.android.lib.util.concurrent;

/**
 * Follows one execution of a {@link Task}. The callbacks run on the worker thread in this order:
 * onPreExecute, then any onProgressChanged / onMetaInfoChanged, then exactly one of
 * onExecutionFinished, onExecutionCancelled or onExecutionFailed, then onPostExecute.
 *
 * @param <Result> the result type
 */
public interface ExecutionListener<Result> {

    /**
     * @return true to ask the task to stop; a task finishing after that is reported as cancelled
     */
    boolean isCancelled();

    void onPreExecute();

    void onProgressChanged(int progress, int max);

    void onMetaInfoChanged(String metaInfoKey, String text);

    void onExecutionFinished(Result result);

    void onExecutionCancelled();

    void onExecutionFailed(Throwable throwable);

    /**
     * This callback follows whichever outcome callback ran, so cleanup placed here runs after
     * success, cancellation or failure alike.
     */
    void onPostExecute();
}
