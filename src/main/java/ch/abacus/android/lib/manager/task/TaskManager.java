/*
 * Runs background work for an Android app and ties each job to an activity's lifecycle. Activity
 * lifecycle callbacks keep a shared per-activity AtomicInteger state in owners, and scoped jobs
 * read that same counter to decide whether they still count as cancelled and whether to deliver
 * callbacks. Each scheduled job gets an AsyncExecutionListener that is stored in tasks under a
 * random UUID. It forwards execution events to registered TaskListeners and to the caller's
 * ExecutionListener, always by posting to a main-looper Handler. TaskManager must be obtained
 * through register before scheduling, because the constructor is what hooks the lifecycle
 * callbacks.
 */
package ch.abacus.android.lib.manager.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ch.abacus.android.lib.util.concurrent.AsyncTaskExecutor;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;

import com.google.common.collect.MapMaker;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager {

    private static final String TAG = TaskManager.class.getName();

    /**
     * Maps task id to its live listener. Values are weakly held, so an entry can vanish once
     * nothing else holds the listener strongly. Entries are normally removed in onPostExecute.
     */
    private final Map<UUID, AsyncExecutionListener<?>> tasks = new MapMaker().weakValues().concurrencyLevel(4).makeMap();
    /**
     * Copy-on-write, so the main-thread loops over it stay valid while listeners are added or
     * removed from other threads.
     */
    private final Set<TaskListener> taskListeners = new CopyOnWriteArraySet<TaskListener>();

    private static TaskManager instance = null;

    @SuppressWarnings("FieldCanBeLocal")
    private final Handler handler;

    /**
     * Activity to lifecycle counter. Keys are weak, so a collected activity drops out. Every
     * access except getLifeCycleScope synchronizes on this map, and the counter objects themselves
     * are shared with scoped listeners.
     */
    private final Map<Object, AtomicInteger> owners = new WeakHashMap<Object, AtomicInteger>();
    /**
     * Updated on resume and pause. It never holds a strong reference, so it does not keep a
     * finished activity alive.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /**
     * The values are ordered so that a larger number means further into the visible lifecycle. A
     * scope check is then a plain comparison, such as state >= scope.value.
     */
    private static final int LIFECYCLE_STATE_INSTANTIATED = -1;
    private static final int LIFECYCLE_STATE_CREATED = 1;
    private static final int LIFECYCLE_STATE_STARTED = 2;
    private static final int LIFECYCLE_STATE_RESUMED = 3;

    /**
     * The teardown states reuse the rising values: stopped equals created (1) and paused equals
     * started (2). Destroyed equals instantiated (-1), so the counter moves by exactly one on each
     * normal transition.
     */
    private static final int LIFECYCLE_STATE_DESTROYED = -1;
    private static final int LIFECYCLE_STATE_STOPPED = 1;
    private static final int LIFECYCLE_STATE_PAUSED = 2;

    /**
     * Set on the counter of an activity entry that was replaced by a new creation. Jobs still
     * holding the old counter then fall below every scope and stop delivering callbacks.
     */
    private static final int LIFECYCLE_STATE_ABANDONED = -2;

    private final AsyncTaskExecutor asyncTaskExecutor = new AsyncTaskExecutor(16);

    /**
     * Lazy singleton, guarded by the class lock. Only the first caller's Application is used to
     * register the lifecycle callbacks, and later arguments are ignored.
     */
    public static synchronized TaskManager register(Application application) {
        if (instance == null) {
            instance = new TaskManager(application);
        }

        return instance;
    }

    public static TaskManager instance(Application application) {
        return register(application);
    }

    private TaskManager(Application application) {
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // Each creation gets a fresh counter object, so jobs bound to an earlier
                        // creation of the same key keep their own, now abandoned, counter.
                        AtomicInteger newState = new AtomicInteger(LIFECYCLE_STATE_CREATED);

                        AtomicInteger oldState;
                        synchronized (owners) {
                            oldState = owners.put(activity, newState);
                        }

                        // A previous entry means the same activity object was created again
                        // without a destroy in between. The old counter is marked abandoned so its
                        // jobs cancel.
                        if (oldState != null) {
                            if (savedInstanceState != null)
                                Log.e(activity.getClass().getName(), "recreated from saved state");
                            else Log.e(activity.getClass().getName(), "recreated");
                            oldState.set(LIFECYCLE_STATE_ABANDONED);
                        } else if (savedInstanceState != null)
                            Log.d(activity.getClass().getName(), "created from saved state");
                        else Log.d(activity.getClass().getName(), "created");
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        Log.d(activity.getClass().getName(), "started");
                        modState(activity, LIFECYCLE_STATE_STARTED);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        Log.d(activity.getClass().getName(), "resumed");
                        modState(activity, LIFECYCLE_STATE_RESUMED);
                        // The resumed activity becomes the one getCurrentActivity returns.
                        currentActivity = new WeakReference<Activity>(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        Log.d(activity.getClass().getName(), "paused");
                        modState(activity, LIFECYCLE_STATE_PAUSED);
                        // The field is cleared only if it still points at the pausing activity, so
                        // a different activity recorded since then is not dropped.
                        if (currentActivity.get() == activity) currentActivity.clear();
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        Log.d(activity.getClass().getName(), "stopped");
                        modState(activity, LIFECYCLE_STATE_STOPPED);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        Log.d(activity.getClass().getName(), "destroyed");

                        // The entry is removed so the map no longer tracks the activity. The
                        // counter is still set to destroyed (-1) so jobs holding it fall out of
                        // every scope at CREATED or above.
                        AtomicInteger state;
                        synchronized (owners) {
                            state = owners.remove(activity);
                        }

                        if (state == null)
                            Log.e(activity.getClass().getName(), "missing activity state");
                        else state.set(LIFECYCLE_STATE_DESTROYED);
                    }

                    // Updates the shared counter that scoped jobs poll. It logs when the step is
                    // not exactly one, for example created(1) to started(2) is fine, while
                    // created(1) to resumed(3) is logged.
                    private void modState(Activity activity, int newState) {
                        AtomicInteger state;
                        synchronized (owners) {
                            state = owners.get(activity);
                        }

                        if (state != null) {
                            // consistency tests
                            int oldState = state.getAndSet(newState);
                            // Compares the value just written with the previous one, since
                            // getAndSet returned the old value.
                            if (Math.abs(state.get() - oldState) != 1) {
                                Log.e(activity.getClass().getName(), "invalid state transition");
                            }
                        } else
                            Log.e(TAG, String.valueOf(activity.getClass()) + " : missing activity state");
                    }
                }
        );

        // Every listener callback is posted through this handler, so all of them run on the main
        // thread in post order.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Wraps this manager, the activity and the task in a JobBuilder for fluent configuration.
     */
    public <T> JobBuilder<T> newJob(Activity activity, Task<T> task) {
        return new JobBuilder<T>(this, activity, task);
    }

    /**
     * Collects descriptors of live tasks whose scope passes minScope.contains. With maxScopeSet
     * true, a task matches when its scope value is at most minScope's. For example, STARTED(2)
     * matches tasks scoped CREATED(1) and STARTED(2) and unscoped tasks (null, treated as NONE),
     * but not tasks scoped RESUMED(3). With maxScopeSet false, only tasks with an equal scope
     * match.
     */
    public Set<TaskDescriptor> getTasks(LifecycleScope minScope, boolean maxScopeSet) {
        Set<TaskDescriptor> result = new HashSet<TaskDescriptor>();
        for (AsyncExecutionListener<?> l : tasks.values()) {
            if (minScope.contains(l.taskDescriptor.scope, maxScopeSet)) {
                result.add(l.taskDescriptor);
            }
        }

        return result;
    }

    /**
     * Uses the same scope test as getTasks and cancels each matching task. The weak-valued map
     * tolerates iteration while entries change.
     */
    public void cancelAll(LifecycleScope minScope, boolean maxScopeSet, boolean mayInterruptIfRunning) {
        for (AsyncExecutionListener<?> l : tasks.values()) {
            if (minScope.contains(l.taskDescriptor.scope, maxScopeSet)) {
                doCancel(l, mayInterruptIfRunning);
            }
        }
    }

    /**
     * Looks up the task by descriptor id only, so a clone handed to a TaskListener works as well.
     * An unknown or already-ended id is only logged.
     */
    public void cancel(TaskDescriptor taskDescriptor, boolean mayInterruptIfRunning) {
        AsyncExecutionListener<?> sel = tasks.get(taskDescriptor.id);
        if (sel != null) {
            doCancel(sel, mayInterruptIfRunning);
        } else Log.e(TAG, "no such task: id=" + taskDescriptor.id);
    }

    /**
     * Each id is handled independently, and missing ids are logged without stopping the loop.
     */
    public void cancel(UUID[] taskIds, boolean mayInterruptIfRunning) {
        for (UUID taskId : taskIds) {
            AsyncExecutionListener<?> sel = tasks.get(taskId);
            if (sel != null) {
                doCancel(sel, mayInterruptIfRunning);
            } else Log.e(TAG, "no such task: id=" + taskId);
        }
    }

    /**
     * Sets the descriptor flag first, because that flag is what isCancelled reports to the running
     * task. The future is cancelled only if scheduling has already assigned one.
     */
    private void doCancel(AsyncExecutionListener<?> sel, boolean mayInterruptIfRunning) {
        sel.cancel();
        ScheduledFuture<?> future = sel.future;
        if (future != null) future.cancel(mayInterruptIfRunning);
    }

    public void addTaskListener(TaskManager.TaskListener taskListener) {
        taskListeners.add(taskListener);
    }

    public void removeTaskListener(TaskManager.TaskListener taskListener) {
        taskListeners.remove(taskListener);
    }

    public Handler getHandler() {
        return handler;
    }

    public Activity getCurrentActivity() {
        // Returns null when no activity is resumed or the recorded one was collected.
        return (currentActivity != null) ? currentActivity.get() : null;
    }

    /**
     * Maps the current counter back to a scope via forState. For example, a paused activity (2)
     * reports STARTED, and an untracked activity reports NONE.
     */
    public LifecycleScope getLifeCycleScope(Activity owner) {
        AtomicInteger lifeCycleState = owners.get(owner);
        if (lifeCycleState != null) {
            return LifecycleScope.forState(lifeCycleState.get());
        }

        return LifecycleScope.NONE;
    }

    /**
     * Schedules a task to be run as background/system task. The task is bound to the TaskManager's communication mechanism and
     * will be able notify the GUI. <br><br>
     * The ExecutionListener passed to this method will be invoked without any GUI context, i.e. an Android application might
     * still execute code but has be careful not to interfere with regular user interaction.
     *
     * @see #scheduleScopedTask(android.app.Activity, ch.abacus.android.lib.manager.task.TaskManager.LifecycleScope, ch.abacus.android.lib.util.concurrent.Task, ch.abacus.android.lib.util.concurrent.ExecutionListener, android.os.Bundle, long, java.util.concurrent.TimeUnit)
     * @see ch.abacus.android.lib.util.concurrent.ExecutionListener
     */
    public <T> ScheduledFuture<T> scheduleAsyncTask(Task<T> task, ExecutionListener<T> listener, Bundle extras, long delay, TimeUnit unit) {
        // A null owner and scope select a BackgroundExecutionListener, which delivers every
        // callback regardless of any activity state.
        return scheduleTaskInternal(null, null, task, listener, extras, delay, unit);
    }

    /**
     * Schedules a task to be run as background/system task. The task is bound to the TaskManager's communication mechanism and
     * will be able notify the GUI. <br><br>
     * The ExecutionListener passed to this method will be invoked without any GUI context, i.e. an Android application might
     * still execute code but has be careful not to interfere with regular user interaction.
     *
     * @see #scheduleScopedTask(android.app.Activity, ch.abacus.android.lib.manager.task.TaskManager.LifecycleScope, ch.abacus.android.lib.util.concurrent.Task, ch.abacus.android.lib.util.concurrent.ExecutionListener, android.os.Bundle)
     * @see ch.abacus.android.lib.util.concurrent.ExecutionListener
     */
    public <T> ScheduledFuture<T> scheduleAsyncTask(Task<T> task, ExecutionListener<T> listener, Bundle extras) {
        return scheduleAsyncTask(task, listener, extras, 0, TimeUnit.MILLISECONDS);
    }

    public <T> ScheduledFuture<T> scheduleScopedTask(Activity owner, LifecycleScope lifeCycleScope, Task<T> task, ExecutionListener<T> listener, Bundle extras, long delay, TimeUnit unit) {
        // Rejects null here, because scheduleTaskInternal would otherwise treat a null scope as an
        // unscoped background task.
        if (owner == null || lifeCycleScope == null)
            throw new NullPointerException("owner and scope cannot be null");

        return scheduleTaskInternal(owner, lifeCycleScope, task, listener, extras, delay, unit);
    }

    public <T> ScheduledFuture<T> scheduleScopedTask(Activity owner, LifecycleScope lifeCycleScope, Task<T> task, ExecutionListener<T> listener, Bundle extras) {
        return scheduleScopedTask(owner, lifeCycleScope, task, listener, extras, 0, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    <T> ScheduledFuture<T> scheduleTaskInternal(final Activity owner, LifecycleScope lifeCycleScope, Task<T> task, ExecutionListener<T> listener, Bundle extras, long delay, TimeUnit unit) {
        final AsyncExecutionListener<T> sel;
        // A listener is scoped only when both owner and scope are given. Otherwise the task runs
        // as a background task.
        if (owner != null && lifeCycleScope != null) {
            AtomicInteger lifeCycleState;
            synchronized (owners) {
                lifeCycleState = owners.get(owner);
            }

            // the owner must already be in the required lifecycle state
            if (lifeCycleState == null || lifeCycleState.get() < lifeCycleScope.value) {
                Log.e(TAG, "task " + task.getClass().getName() + " discarded, owner activity is not in required state '" + lifeCycleScope + "'");
                return new CancelledScheduledFuture<T>();
            }

            // The listener receives the same counter object the lifecycle callbacks update, so
            // later state changes reach it without another lookup.
            sel = new ScopedExecutionListener<T>(listener, owner, lifeCycleState, lifeCycleScope);
        } else {
            sel = new BackgroundExecutionListener<T>(listener);
        }

        if (extras != null) {
            sel.taskDescriptor.extras.putAll(extras);
        }

        // The task is registered before it is scheduled, so that a task finishing immediately
        // still finds its entry when onPostExecute removes it.
        tasks.put(sel.taskDescriptor.id, (AsyncExecutionListener<?>) sel);

        // SCHEDULED is posted before any execution event, because the execution events are posted
        // to the same handler later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TaskListener l : taskListeners) {
                    l.onTaskEvent(TaskListener.Event.SCHEDULED, sel.taskDescriptor, null, null);
                }
            }
        });

        try {
            sel.future = asyncTaskExecutor.schedule(task, sel, delay, unit);
        } catch (final RejectedExecutionException e) {
            // sel was just created and schedule threw before assigning a future, so this branch
            // runs and the method returns null. The rejection event is posted before ENDED,
            // keeping the usual ending order.
            if (sel.future == null) {
                final TaskListener.Event event = TaskListener.Event.SCHEDULE_REJECTED;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TaskDescriptor transferTaskDescriptor = sel.taskDescriptor.clone();
                        for (TaskListener l : taskListeners) {
                            l.onTaskEvent(event, transferTaskDescriptor, null, null);
                        }
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TaskDescriptor transferTaskDescriptor = sel.taskDescriptor.clone();
                        for (TaskListener l : taskListeners) {
                            l.onTaskEvent(TaskListener.Event.ENDED, transferTaskDescriptor, null, null);
                        }
                    }
                });
            }

            return sel.future;
        } catch (final Throwable t) {
            // Any other failure from schedule posts the same event pair and is then rethrown to
            // the caller.
            if (sel.future == null) {
                final TaskListener.Event event = TaskListener.Event.SCHEDULE_FAILED;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TaskDescriptor transferTaskDescriptor = sel.taskDescriptor.clone();
                        for (TaskListener l : taskListeners) {
                            l.onTaskEvent(event, transferTaskDescriptor, null, null);
                        }
                    }
                });

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TaskDescriptor transferTaskDescriptor = sel.taskDescriptor.clone();
                        for (TaskListener l : taskListeners) {
                            l.onTaskEvent(TaskListener.Event.ENDED, transferTaskDescriptor, null, null);
                        }
                    }
                });
            }

            throw t;
        }

        // A schedule call that returns null without throwing is reported like a failed schedule,
        // and null is returned.
        if (sel.future == null) {
            final TaskListener.Event event = TaskListener.Event.SCHEDULE_FAILED;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    TaskDescriptor transferTaskDescriptor = sel.taskDescriptor.clone();
                    for (TaskListener l : taskListeners) {
                        l.onTaskEvent(event, transferTaskDescriptor, null, null);
                    }
                }
            });

            handler.post(new Runnable() {
                @Override
                public void run() {
                    TaskDescriptor transferTaskDescriptor = sel.taskDescriptor.clone();
                    for (TaskListener l : taskListeners) {
                        l.onTaskEvent(TaskListener.Event.ENDED, transferTaskDescriptor, null, null);
                    }
                }
            });
        }

        return sel.future;
    }

    /**
     * Forwards every callback to the caller's listener on the main thread, with no lifecycle
     * gating. Each override calls super first, so the TaskListener event is queued ahead of the
     * ExecutionListener call for the same step. onMetaInfoChanged is not overridden, so for these
     * tasks only TaskListeners see meta-info changes.
     */
    private class BackgroundExecutionListener<T> extends AsyncExecutionListener<T> {
        public BackgroundExecutionListener(ExecutionListener<T> executionListener) {
            super(null, executionListener);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        executionListener.onPreExecute();
                    }
                });
            }
        }

        @Override
        public void onProgressChanged(final int progress, final int max) {
            super.onProgressChanged(progress, max);
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        executionListener.onProgressChanged(progress, max);
                    }
                });
            }
        }

        @Override
        public void onExecutionFinished(final T result) {
            super.onExecutionFinished(result);
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        executionListener.onExecutionFinished(result);
                    }
                });
            }
        }

        @Override
        public void onExecutionCancelled() {
            super.onExecutionCancelled();
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        executionListener.onExecutionCancelled();
                    }
                });
            }
        }

        @Override
        public void onExecutionFailed(final Throwable ex) {
            super.onExecutionFailed(ex);
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        executionListener.onExecutionFailed(ex);
                    }
                });
            }
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        executionListener.onPostExecute();
                    }
                });
            }
        }
    }

    /**
     * Ties a job to an activity's shared lifecycle counter. The job counts as cancelled once the
     * counter drops below the requested scope. Caller callbacks are skipped once the activity is
     * destroyed (-1) or abandoned (-2).
     */
    private class ScopedExecutionListener<T> extends AsyncExecutionListener<T> {
        private final AtomicInteger lifeCycleState;

        public ScopedExecutionListener(ExecutionListener<T> executionListener, Activity owner, AtomicInteger lifeCycleState, LifecycleScope scope) {
            super(new WeakReference<Activity>(owner), executionListener);
            this.lifeCycleState = lifeCycleState;
            taskDescriptor.scope = scope;
        }

        /**
         * For example, a STARTED scope (2) remains valid while paused (2) but fails after stop
         * (1), and a RESUMED scope (3) fails as soon as the activity pauses.
         */
        private boolean withinLifecycleScope() {
            return lifeCycleState.get() >= taskDescriptor.scope.value;
        }

        @Override
        public boolean isCancelled() {
            // Falling out of scope is not stored in the descriptor flag, so it shows up only
            // through this method and not in cloned descriptors.
            return !withinLifecycleScope() || super.isCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The state is checked on the main thread at delivery time, not when
                        // posting. A callback queued just before destroy is therefore dropped.
                        // Stopped (1) still passes, because it equals CREATED.
                        if (lifeCycleState.longValue() >= LIFECYCLE_STATE_CREATED)
                            executionListener.onPreExecute();
                    }
                });
            }
        }

        @Override
        public void onProgressChanged(final int progress, final int max) {
            super.onProgressChanged(progress, max);
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lifeCycleState.longValue() >= LIFECYCLE_STATE_CREATED)
                            executionListener.onProgressChanged(progress, max);
                    }
                });
            }
        }

        @Override
        public void onMetaInfoChanged(final String metaInfoKey, final String text) {
            super.onMetaInfoChanged(metaInfoKey, text);
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lifeCycleState.longValue() >= LIFECYCLE_STATE_CREATED)
                            executionListener.onMetaInfoChanged(metaInfoKey, text);
                    }
                });
            }
        }

        @Override
        public void onExecutionFinished(final T result) {
            super.onExecutionFinished(result);
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lifeCycleState.longValue() >= LIFECYCLE_STATE_CREATED)
                            executionListener.onExecutionFinished(result);
                    }
                });
            }
        }

        @Override
        public void onExecutionCancelled() {
            super.onExecutionCancelled();
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lifeCycleState.longValue() >= LIFECYCLE_STATE_CREATED)
                            executionListener.onExecutionCancelled();
                    }
                });
            }
        }

        @Override
        public void onExecutionFailed(final Throwable ex) {
            super.onExecutionFailed(ex);
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lifeCycleState.longValue() >= LIFECYCLE_STATE_CREATED)
                            executionListener.onExecutionFailed(ex);
                    }
                });
            }
        }

        @Override
        public void onPostExecute() {
            super.onPostExecute();
            if (executionListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lifeCycleState.longValue() >= LIFECYCLE_STATE_CREATED)
                            executionListener.onPostExecute();
                    }
                });
            }
        }
    }

    /**
     * Shared base that snapshots the descriptor on the calling thread and posts a TaskListener
     * event for each execution step. The clone keeps later mutations of progress or extras out of
     * events already queued.
     */
    private abstract class AsyncExecutionListener<T> implements ExecutionListener<T> {
        protected final TaskDescriptor taskDescriptor;
        protected final ExecutionListener<T> executionListener;
        /**
         * Assigned by scheduleTaskInternal after the executor accepts the task. It stays null
         * until then, which doCancel and the scheduling code check.
         */
        protected ScheduledFuture<T> future;

        protected AsyncExecutionListener(WeakReference<Activity> owner, ExecutionListener<T> executionListener) {
            this.executionListener = executionListener;
            this.taskDescriptor = new TaskDescriptor();
            this.taskDescriptor.owner = owner;
            // Draws UUIDs until one is not already a key in tasks. The first pass never logs,
            // because id starts as null.
            do {
                if (taskDescriptor.id != null) Log.e(TAG, "UUID collision: " + taskDescriptor.id);
                taskDescriptor.id = UUID.randomUUID();
            } while (tasks.containsKey(taskDescriptor.id));
        }

        public void cancel() {
            taskDescriptor.cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            // The flag is sticky: once the caller's listener reports cancellation, this task stays
            // cancelled even if that listener later returns false.
            if (executionListener != null && executionListener.isCancelled())
                taskDescriptor.cancelled = true;
            return taskDescriptor.cancelled;
        }

        @Override
        public void onPreExecute() {
            final TaskDescriptor transferTaskDescriptor = this.taskDescriptor.clone();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : taskListeners) {
                        l.onTaskEvent(TaskListener.Event.STARTED, transferTaskDescriptor, null, null);
                    }
                }
            });
        }

        @Override
        public void onProgressChanged(final int progress, final int maxProgress) {
            // The values are stored before cloning, so the PROGRESS_CHANGED snapshot carries them.
            // Until the first report, both stay -1.
            taskDescriptor.progress = progress;
            taskDescriptor.maxProgress = maxProgress;
            final TaskDescriptor transferTaskDescriptor = this.taskDescriptor.clone();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : taskListeners) {
                        l.onTaskEvent(TaskListener.Event.PROGRESS_CHANGED, transferTaskDescriptor, null, null);
                    }
                }
            });
        }


        @Override
        public void onMetaInfoChanged(String metaInfoKey, String text) {
            // A null key or a null text removes the key instead of storing a value, so a null text
            // clears an earlier entry.
            if (metaInfoKey != null && text != null)
                taskDescriptor.extras.putCharSequence(metaInfoKey, text);
            else taskDescriptor.extras.remove(metaInfoKey);

            final TaskDescriptor transferTaskDescriptor = this.taskDescriptor.clone();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : taskListeners) {
                        l.onTaskEvent(TaskListener.Event.METAINFO_CHANGED, transferTaskDescriptor, null, null);
                    }
                }
            });
        }


        @Override
        public void onExecutionCancelled() {
            final TaskDescriptor transferTaskDescriptor = this.taskDescriptor.clone();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : taskListeners) {
                        l.onTaskEvent(TaskListener.Event.CANCELLED, transferTaskDescriptor, null, null);
                    }
                }
            });
        }

        @Override
        public void onExecutionFinished(final T result) {
            final TaskDescriptor transferTaskDescriptor = this.taskDescriptor.clone();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : taskListeners) {
                        l.onTaskEvent(TaskListener.Event.FINISHED, transferTaskDescriptor, result, null);
                    }
                }
            });
        }

        @Override
        public void onExecutionFailed(final Throwable ex) {
            final TaskDescriptor transferTaskDescriptor = this.taskDescriptor.clone();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : taskListeners) {
                        l.onTaskEvent(TaskListener.Event.FAILED, transferTaskDescriptor, null, ex);
                    }
                }
            });
        }

        @Override
        public void onPostExecute() {
            // The entry is removed before ENDED is posted, so a TaskListener reacting to ENDED no
            // longer finds the task through getTasks or cancel.
            if (tasks.remove(taskDescriptor.id) == null)
                Log.e(TAG, "could not remove task entry, entry does not exist");
            final TaskDescriptor transferTaskDescriptor = this.taskDescriptor.clone();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskListener l : taskListeners) {
                        l.onTaskEvent(TaskListener.Event.ENDED, transferTaskDescriptor, null, null);
                    }
                }
            });
        }
    }

    public interface TaskListener {
        /**
         * SCHEDULE_REJECTED and SCHEDULE_FAILED are each followed by ENDED. ENDED is also what
         * onPostExecute posts.
         */
        public enum Event {SCHEDULED, SCHEDULE_REJECTED, SCHEDULE_FAILED, STARTED, PROGRESS_CHANGED, METAINFO_CHANGED, CANCELLED, FINISHED, FAILED, ENDED}

        /**
         * Always invoked on the main thread. result is non-null only for FINISHED, and failure
         * only for FAILED.
         */
        public void onTaskEvent(Event event, TaskDescriptor taskDescriptor, Object result, Throwable failure);
    }

    public static class TaskDescriptor implements Cloneable {
        public static final String EXTRA_TITLE_TEXT = "task.titleText";
        public static final String EXTRA_DESCRIPTION_TEXT = "task.descriptionText";
        public static final String EXTRA_STATUS_TEXT = "task.statusText";
        public static final String EXTRA_PROGRESS_TEXT = "task.progressText";
        public static final String EXTRA_SHOULD_HAVE_NOTIFICATION = "task.shouldHaveNotification";
        public static final String EXTRA_USER_EXTRAS = "task.userExtras";

        /**
         * Weak so that a descriptor held by a listener or a clone does not keep the activity
         * alive.
         */
        public WeakReference<Activity> owner;
        public UUID id;
        public Bundle extras = new Bundle();
        /**
         * -1 in either progress field means no progress has been reported yet.
         */
        public int progress = -1;
        public int maxProgress = -1;
        /**
         * Volatile because cancel runs on the caller's thread while the worker reads the flag
         * through isCancelled.
         */
        public volatile boolean cancelled = false;
        /**
         * Null for background tasks. LifecycleScope.contains treats null as NONE.
         */
        public LifecycleScope scope;

        public Activity getOwner() {
            return owner != null ? owner.get() : null;
        }

        @Override
        protected TaskDescriptor clone() {
            TaskDescriptor clone = new TaskDescriptor();
            // The clone gets its own weak reference to the same activity, so clearing one
            // reference does not affect the other.
            clone.owner = this.owner != null ? new WeakReference<Activity>(owner.get()) : null;
            clone.id = new UUID(this.id.getMostSignificantBits(), this.id.getLeastSignificantBits());
            clone.scope = this.scope;
            if (this.extras != null) {
                // Bundle.clone is a shallow copy. The shared Bundle.EMPTY instance is kept as is
                // rather than copied.
                clone.extras = (this.extras != Bundle.EMPTY) ? (Bundle) this.extras.clone() : this.extras;
            }
            clone.progress = this.progress;
            clone.maxProgress = this.maxProgress;
            clone.cancelled = this.cancelled;
            return clone;
        }
    }

    public enum LifecycleScope {
        NONE(LIFECYCLE_STATE_ABANDONED),
        INSTANTIATED(LIFECYCLE_STATE_INSTANTIATED),
        CREATED(LIFECYCLE_STATE_CREATED),
        STARTED(LIFECYCLE_STATE_STARTED),
        RESUMED(LIFECYCLE_STATE_RESUMED);

        private final int value;

        LifecycleScope(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Several states share a value, so the first enum constant with that value wins. For
         * example, -1 (instantiated or destroyed) gives INSTANTIATED, 2 (started or paused) gives
         * STARTED, and any unmatched value gives NONE.
         */
        public static LifecycleScope forState(int state) {
            for (LifecycleScope lcState : LifecycleScope.values()) {
                if (lcState.value == state)
                    return lcState;
            }

            return NONE;
        }

        /**
         * With containsGreaterScope true, this scope includes every scope at or below its own
         * value. Since NONE is the lowest value (-2), a null or NONE scope is contained by every
         * scope.
         */
        public boolean contains(LifecycleScope other, boolean containsGreaterScope) {
            if (other == null) other = NONE;

            return containsGreaterScope ? this.value >= other.value : this.value == other.value;
        }
    }

    /**
     * Returned when a scoped task is discarded before scheduling. It reports cancelled, ignores
     * cancel, and its get returns null at once without blocking.
     */
    private static class CancelledScheduledFuture<T> implements ScheduledFuture<T> {

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return true;
        }

        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public T get()
                throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public T get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return 0;
        }

        @Override
        public int compareTo(Delayed another) {
            return -1;
        }
    }
}
