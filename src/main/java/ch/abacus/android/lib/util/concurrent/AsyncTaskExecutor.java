/*
 * Runs Task objects on a scheduled thread pool and reports each run to an optional
 * ExecutionListener. schedule wraps the task and listener in a TaskCallable and submits it to the
 * pool. It then stores the pool's future in the wrapper and returns the wrapper itself, so every
 * ScheduledFuture method the caller uses delegates to the pool's future. A run calls onPreExecute,
 * then the task, then the finished, cancelled or failed callback, and then onPostExecute. The
 * wrapper is also handed to the task as its TaskCallbacks, so progress and extra text reach the
 * listener. Cancellation counts if either the future or the listener reports it.
 */
package ch.abacus.android.lib.util.concurrent;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This executor may be used to run {@link Task}s. {@link ExecutionListener}s may be attached to track the progress of the
 * tasks.
 * <p/>
 * This executor is based on {@link ScheduledThreadPoolExecutor}.
 */
public class AsyncTaskExecutor extends ScheduledThreadPoolExecutor {
    private final static String TAG = AsyncTaskExecutor.class.getName();

    /**
     * @param corePoolSize the number of threads to keep in the pool, even if they are idle, unless {@code
     * allowCoreThreadTimeOut} is set. See {@link
     * ScheduledThreadPoolExecutor#ScheduledThreadPoolExecutor(int)}.
     */
    public AsyncTaskExecutor(int corePoolSize) {
        super(corePoolSize);
    }

    /**
     * The future is assigned only after super.schedule returns, so a zero-delay task can already
     * be running with a null future; isCancelled then checks only the listener. A null listener
     * runs the task without any callbacks.
     */
    public <Result> ScheduledFuture<Result> schedule(Task<Result> task, ExecutionListener<Result> executionListener,
            long delay,
            TimeUnit unit) {
        TaskCallable<Result> callable = new TaskCallable<Result>(task, executionListener);
        callable.future = super.schedule(callable, delay, unit);
        return callable;
    }

    public <Result> ScheduledFuture<Result> schedule(Task<Result> task, ExecutionListener<Result> executionListener) {
        // A zero delay starts the task as soon as a pool thread is free.
        return schedule(task, executionListener, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * One object serves both as the job the pool runs and as the future handed back to the caller.
     */
    private static class TaskCallable<Result> implements Callable<Result>, TaskCallbacks, ScheduledFuture<Result> {
        private final Task<Result> task;
        private final ExecutionListener<Result> executionListener;
        /**
         * Volatile because the scheduling thread writes it after submission while the worker
         * thread may read it in isCancelled.
         */
        private volatile ScheduledFuture<Result> future;

        public TaskCallable(Task<Result> task, ExecutionListener<Result> executionListener) {
            this.executionListener = executionListener;
            this.task = task;
        }

        @Override
        public Result call() throws Exception {
            // Every throwable, checked or not, leaves through sneakyRethrow unchanged, so an Error
            // is not wrapped.
            try {
                if (executionListener != null) {
                    Result result = null;
                    try {
                        executionListener.onPreExecute();
                        result = task.execute(this);
                        // A task that returns normally after the future or the listener was
                        // cancelled gets onExecutionCancelled instead of onExecutionFinished, and
                        // the future completes with null.
                        if (!isCancelled()) {
                            executionListener.onExecutionFinished(result);
                        } else {
                            // A null return on this path means the caller's get yields null rather
                            // than the partial result.
                            Log.i(TAG, task.getClass().getName() + " cancelled");
                            executionListener.onExecutionCancelled();
                            return null;
                        }
                    } catch (InterruptedException e) {
                        // Interruption, for example from cancel(true), is reported to the listener
                        // as a cancellation, not as a failure.
                        Log.w(TAG, task.getClass().getName() + " interrupted");
                        executionListener.onExecutionCancelled();
                        return null;
                    } catch (Throwable throwable) {
                        Log.e(TAG, task.getClass().getName() + " failed", throwable);
                        // The listener is told before the throwable is rethrown, so the future
                        // completes exceptionally and get throws ExecutionException.
                        executionListener.onExecutionFailed(throwable);
                        throw throwable;
                    } finally {
                        // Runs after every outcome of the listener branch, including both
                        // return-null paths and the rethrow.
                        executionListener.onPostExecute();
                    }
                    return result;
                } else {
                    // execute task without callbacks
                    return task.execute(this);
                }
            } catch (Throwable t) {
                throw sneakyRethrow(t);
            }
        }

        @Override
        public boolean isCancelled() {
            // Either side can cancel, so a task that polls isCancelled through its callbacks also
            // stops when the listener alone says so.
            return (future != null && future.isCancelled())
                    || (executionListener != null && executionListener.isCancelled());
        }

        @Override
        public void notifyProgressChanged(int value, int max) {
            if (executionListener != null) {
                executionListener.onProgressChanged(value, max);
            }
        }

        @Override
        public void setExtraText(String key, String value) {
            if (executionListener != null) {
                executionListener.onMetaInfoChanged(key, value);
            }
        }

        @Override
        public long getDelay(TimeUnit unit) {
            // All delegating methods below need future to have been set by schedule.
            return future.getDelay(unit);
        }

        @Override
        public int compareTo(Delayed another) {
            return future.compareTo(another);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public Result get() throws InterruptedException, ExecutionException {
            return future.get();
        }

        @Override
        public Result get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return future.get(timeout, unit);
        }

        /**
         * Allows to throw checked {@link Throwable}s without declaring them.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
            // The cast to T is erased, so the throwable is thrown as it is; the RuntimeException
            // return type only lets callers write throw sneakyRethrow(t), and the method never
            // returns.
            throw (T) t;
        }
    }
}
