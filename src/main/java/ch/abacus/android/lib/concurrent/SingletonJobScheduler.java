/*
 * Schedules jobs through a TaskManager so that each new job cancels the future of the job before
 * it, and tracks the tasks it started in order to drive an ExecutionListener. Each job is tagged
 * with an id that starts with this instance's random group id. The constructor registers the
 * scheduler as a task listener, and onTaskEvent uses that prefix to pick out its own tasks and
 * record them in taskIds. While too many tracked tasks exist, one job waits in nextJobRef. When
 * the last tracked task ends, the listener hears the outcome; close unregisters and cancels.
 */
package ch.abacus.android.lib.concurrent;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;

import com.google.common.collect.Maps;

import java.io.Closeable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A job scheduler that cancels the previously scheduled job whenever a new one
 * is scheduled.
 *
 * @param <R> The result type.
 */
public class SingletonJobScheduler<R> implements TaskManager.TaskListener, Closeable {
    private static final String TAG = SingletonJobScheduler.class.getName();
    /**
     * Extra key holding each job's task id, read back in onTaskEvent to recognise this scheduler's
     * tasks.
     */
    private static final String TASK_EXTRA_GROUP_ID = SingletonJobScheduler.class.getName() + ":groupId";

    private TaskManager taskManager;
    private Context context;
    private String taskGroupId;
    private int maxPendingTerminations;
    private boolean interruptOnCancellation;
    private ScheduledFuture<R> future;
    private ExecutionListener<R> executionListener;
    /**
     * Holds at most one job waiting for a free slot; storing a newer waiting job replaces the
     * older one.
     */
    private AtomicReference<JobBuilder<R>> nextJobRef = new AtomicReference<>();
    /**
     * Task id mapped to the latest event seen for it; its size is what gets compared with
     * maxPendingTerminations.
     */
    private Map<String, TaskManager.TaskListener.Event> taskIds = Maps.newConcurrentMap();

    public SingletonJobScheduler(TaskManager taskManager, Context context, int maxPendingTerminations, boolean interruptOnCancellation) {
        this.taskManager = taskManager;
        this.context = context;
        this.taskGroupId = UUID.randomUUID().toString();
        this.maxPendingTerminations = maxPendingTerminations;
        this.interruptOnCancellation = interruptOnCancellation;
        taskManager.addTaskListener(this);
    }

    public ScheduledFuture<R> schedule(final JobBuilder<R> job) {
        // Only the latest future is kept, so a new schedule always cancels the previous one,
        // interrupting it if interruptOnCancellation is set.
        if (future != null) {
            future.cancel(interruptOnCancellation);
            future = null;
        }

        // The id has the form "<group id>:<random id>", which lets onTaskEvent match its own tasks
        // by prefix.
        String taskId = this.taskGroupId + ":" + UUID.randomUUID().toString();
        job.putExtra(TASK_EXTRA_GROUP_ID, taskId);

        // schedule if below the allowed maximum number of pending tasks
        if (taskIds.size() <= this.maxPendingTerminations) {
            // Example with maxPendingTerminations 2: with 2 tracked tasks the job is scheduled;
            // with 3 it is not tried and waits in nextJobRef until a finish drops the count below
            // 2.
            try {
                future = job.schedule();
            }
            catch (RejectedExecutionException e) {
                Log.e(this.context.getClass().getName(), "Rejected job: " + taskId);
            }
        }

        // the job could not be scheduled
        if (future == null) {
            // set as next job
            nextJobRef.set(job);
            // ensure there is not too much pending jobs
            if (taskIds.size() < this.maxPendingTerminations) {
                // get the next job to schedule
                JobBuilder<R> nextJob = nextJobRef.getAndSet(null);
                // This only runs after a rejection while below the maximum, so the job just stored
                // is tried once more.
                if (nextJob != null) {
                    try {
                        future = nextJob.schedule();
                    }
                    catch (RejectedExecutionException e) {
                        Log.e(this.context.getClass().getName(), "Rejected job: " + taskId);
                    }
                }
            }
        }

        // Null means the job was not scheduled; it may still be waiting in nextJobRef.
        return future;
    }

    @Override
    public void onTaskEvent(Event event, TaskManager.TaskDescriptor descriptor, Object value, Throwable e) {
        String groupId = null;
        // The task id is read from the nested "task.userExtras" bundle; tasks without it are
        // ignored.
        Bundle extras = descriptor.extras.getBundle("task.userExtras");
        if (extras != null) {
            groupId = extras.getString(TASK_EXTRA_GROUP_ID);
        }
        if (groupId != null && groupId.startsWith(taskGroupId)) {
            // events are dispatched by their ordinal
            switch (event.ordinal()) {
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    // Updates only tasks that are already tracked, so these events never add
                    // entries.
                    if (taskIds.containsKey(groupId)) {
                        taskIds.put(groupId, event);
                    }
                    break;
                case 0:
                    if (!descriptor.cancelled) {
                        // onPreExecute fires only when the first task enters an empty map. A task
                        // that is already cancelled at ordinal 0 is never tracked.
                        if (executionListener != null && taskIds.isEmpty()) {
                            executionListener.onPreExecute();
                        }
                        taskIds.put(groupId, event);
                    }
                    break;
                case 9:
                    // The last event recorded for the task decides which listener callback runs
                    // below.
                    Event finishEvent = taskIds.remove(groupId);
                    if (finishEvent != null) {
                        if (taskIds.size() < this.maxPendingTerminations) {
                            // schedule a pending task
                            JobBuilder<R> nextJob = nextJobRef.getAndSet(null);
                            if (nextJob != null) {
                                // scheduling was successful
                                if (schedule(nextJob) != null) {
                                    break;
                                }
                                Log.w(TAG, "failed to schedule job");
                                // Puts the job back only if no newer job was stored in the
                                // meantime.
                                nextJobRef.compareAndSet(null, nextJob);
                            }
                        }
                        // no more pending tasks, signal
                        if (taskIds.size() == 0 && executionListener != null) {
                            try {
                                // Any recorded event other than FINISHED or CANCELLED is reported
                                // as a failure with a null cause. onPostExecute runs even if that
                                // callback throws.
                                switch (finishEvent) {
                                    case FINISHED:
                                        executionListener.onExecutionFinished(null);
                                        break;
                                    case CANCELLED:
                                        executionListener.onExecutionCancelled();
                                        break;
                                    default:
                                        executionListener.onExecutionFailed(null);
                                        break;
                                }
                            } finally {
                                executionListener.onPostExecute();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public ExecutionListener<R> getExecutionListener() {
        return executionListener;
    }

    public void setExecutionListener(ExecutionListener<R> executionListener) {
        this.executionListener = executionListener;
    }

    @Override
    public void close() {
        // Unregisters first so no further events arrive, then forgets tracked tasks and cancels
        // the current future.
        taskManager.removeTaskListener(this);
        taskIds.clear();
        if (future != null) {
            future.cancel(interruptOnCancellation);
            future = null;
        }
    }
}
