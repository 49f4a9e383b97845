/*
 * Collects the settings for one asynchronous task run (lifecycle scope, start delay, notification
 * flag, title and description, a listener and caller-defined extras) and hands them to the
 * TaskManager in a single scheduleTaskInternal call. Notification settings go straight into the
 * extras bundle under "task." keys. Caller key-value pairs build up in a separate userExtras
 * bundle that is created lazily and nested into extras under "task.userExtras" only when schedule
 * runs. The manager is held through a weak reference, so scheduling fails with
 * IllegalStateException once it has been collected. After a successful schedule the owner, task
 * and listener are cleared, and any further schedule call returns null.
 */
package ch.abacus.android.lib.manager.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Builds a {@link Task} that is asynchronously executed by the {@link TaskManager}.
 *
 * @param <T>
 *     the type of the return value.
 */
public class JobBuilder<T> {

    /**
     * Weak so that a builder kept past the manager's lifetime does not keep the manager reachable;
     * schedule checks it before use.
     */
    private final WeakReference<TaskManager> taskManagerRef;

    /**
     * Holds the builder's own settings; schedule also nests the user extras into it, and it is
     * handed to the manager as-is rather than copied.
     */
    private Bundle extras = new Bundle();
    /**
     * Stays null until the first put, and removeExtra sets it back to null when it empties, so
     * schedule adds the "task.userExtras" entry only when at least one user value exists.
     */
    private Bundle userExtras = null;
    /**
     * Not checked for null here; it is passed on unchanged and cleared after scheduling.
     */
    private Activity owner;
    /**
     * Null unless inScope is called; passed to the manager unchanged.
     */
    private TaskManager.LifecycleScope scope;
    /**
     * Non-null from construction until schedule succeeds; after that, null marks the builder as
     * used.
     */
    private Task<T> task;
    private ExecutionListener<T> listener;
    /**
     * Defaults to 0 in seconds; negative values are not rejected here.
     */
    private long delay = 0;
    private TimeUnit delayUnit = TimeUnit.SECONDS;

    /**
     * Package-private, so builders come from the manager itself; a null task throws
     * NullPointerException right away.
     */
    JobBuilder(TaskManager taskManager, Activity owner, Task<T> task) {
        this.taskManagerRef = new WeakReference<>(taskManager);
        this.task = Objects.requireNonNull(task);
        this.owner = owner;
    }

    /**
     * Schedules the task within the scope of the given lifecycle.
     */
    public JobBuilder<T> inScope(TaskManager.LifecycleScope scope) {
        this.scope = scope;
        return this;
    }

    /**
     * Task is started after the given delay (in given unit).
     */
    public JobBuilder<T> withDelay(long delay, TimeUnit unit) {
        // Checked before any field changes, so a null unit leaves an earlier delay setting in
        // place.
        Objects.requireNonNull(unit);
        this.delay = delay;
        this.delayUnit = unit;
        return this;
    }

    /**
     * Whether or not there should be notifications (something like progress bar) for the task being executed
     * by the manager.
     */
    public JobBuilder<T> withNotification(boolean hasNotification) {
        this.extras.putBoolean("task.shouldHaveNotification", hasNotification);
        return this;
    }

    /**
     * When there is a notification for the task, this is the title for it.
     */
    public JobBuilder<T> withTitle(final CharSequence title) {
        // Shares the key with the resource-id overload, so the last call wins and the stored value
        // is either a CharSequence or an int.
        this.extras.putCharSequence("task.titleText", title);
        return this;
    }

    /**
     * When there is a notification for the task, this is the title for it.
     */
    public JobBuilder<T> withTitle(final int titleId) {
        this.extras.putInt("task.titleText", titleId);
        return this;
    }

    /**
     * Notification description, when there is one.
     */
    public JobBuilder<T> withDescription(final CharSequence description) {
        // Shares the key with the resource-id overload, so whichever overload runs last decides
        // the stored type.
        this.extras.putCharSequence("task.descriptionText", description);
        return this;
    }

    /**
     * Notification description, when there is one.
     */
    public JobBuilder<T> withDescription(final int descriptionId) {
        this.extras.putInt("task.descriptionText", descriptionId);
        return this;
    }

    /**
     * Sets the listener for this task.
     */
    public JobBuilder<T> notify(ExecutionListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /* ******************** */
    /* User extras functions */
    /* ******************** */

    public JobBuilder<T> putExtra(String name, boolean value) {
        // Every put method repeats this lazy creation; putting a name that already exists replaces
        // the earlier value, whatever its type.
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putBoolean(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, byte value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putByte(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, char value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putChar(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, short value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putShort(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, int value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putInt(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, long value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putLong(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, float value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putFloat(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, double value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putDouble(name, value);
        return this;
    }

    /**
     * For a String argument Java picks this overload rather than the CharSequence one, so it is
     * stored with putString.
     */
    public JobBuilder<T> putExtra(String name, String value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putString(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, CharSequence value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putCharSequence(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, Parcelable value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putParcelable(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, Parcelable[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putParcelableArray(name, value);
        return this;
    }

    /**
     * Named apart from putExtra because an ArrayList is Serializable, so passing one to putExtra
     * would resolve to the Serializable overload instead.
     */
    public JobBuilder<T> putParcelableArrayListExtra(String name, ArrayList<? extends Parcelable> value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putParcelableArrayList(name, value);
        return this;
    }

    public JobBuilder<T> putIntegerArrayListExtra(String name, ArrayList<Integer> value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putIntegerArrayList(name, value);
        return this;
    }

    public JobBuilder<T> putStringArrayListExtra(String name, ArrayList<String> value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putStringArrayList(name, value);
        return this;
    }

    public JobBuilder<T> putCharSequenceArrayListExtra(String name, ArrayList<CharSequence> value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putCharSequenceArrayList(name, value);
        return this;
    }

    /**
     * Arrays and lists are Serializable too, but the more specific overloads win where one exists.
     */
    public JobBuilder<T> putExtra(String name, Serializable value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putSerializable(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, boolean[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putBooleanArray(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, byte[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putByteArray(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, short[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putShortArray(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, char[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putCharArray(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, int[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putIntArray(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, long[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putLongArray(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, float[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putFloatArray(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, double[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putDoubleArray(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, String[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putStringArray(name, value);
        return this;
    }

    public JobBuilder<T> putExtra(String name, CharSequence[] value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putCharSequenceArray(name, value);
        return this;
    }

    /**
     * Nests the bundle as a single value under the name; putExtras(Bundle) merges its entries
     * instead.
     */
    public JobBuilder<T> putExtra(String name, Bundle value) {
        if (userExtras == null) {
            userExtras = new Bundle();
        }
        userExtras.putBundle(name, value);
        return this;
    }

    /**
     * Entries from the other builder overwrite entries with the same name here; when this builder
     * has none yet it copies the other's bundle, so later puts on either builder do not show up in
     * the other.
     */
    public <T2> JobBuilder<T> putExtras(JobBuilder<T2> that) {
        if (that.userExtras != null) {
            if (this.userExtras == null) {
                this.userExtras = new Bundle(that.userExtras);
            } else {
                this.userExtras.putAll(that.userExtras);
            }
        }
        return this;
    }

    /**
     * Creates the user bundle even when the argument is empty, so schedule will then nest an empty
     * bundle.
     */
    public JobBuilder<T> putExtras(Bundle that) {
        if (this.userExtras == null) {
            this.userExtras = new Bundle();
        }
        this.userExtras.putAll(that);
        return this;
    }

    /**
     * Discards all current user extras; a source builder without extras leaves this one with none.
     */
    public <T2> JobBuilder<T> replaceExtras(JobBuilder<T2> that) {
        this.userExtras = that.userExtras != null ? new Bundle(that.userExtras) : null;
        return this;
    }

    public JobBuilder<T> replaceExtras(Bundle that) {
        // A null bundle clears the user extras; otherwise the mappings are copied so later changes
        // to the argument do not reach this builder.
        this.userExtras = that != null ? new Bundle(that) : null;
        return this;
    }

    /**
     * Returns void, so unlike the other methods it cannot be chained.
     */
    public void removeExtra(String name) {
        if (this.userExtras != null) {
            this.userExtras.remove(name);
            // Dropping the empty bundle keeps schedule from adding an empty "task.userExtras"
            // entry.
            if (this.userExtras.size() == 0) {
                this.userExtras = null;
            }
        }
    }

    /**
     * Begins the execution.
     *
     * @return {@link ScheduledFuture} for the task
     */
    public ScheduledFuture<T> schedule() {
        // Task is null only after an earlier successful schedule, so a repeated call returns null
        // without reaching the manager.
        if (task != null) {
            final TaskManager taskManager = taskManagerRef.get();
            if (taskManager == null) {
                throw new IllegalStateException("task manager was destroyed");
            } else {
                if (this.userExtras != null) {
                    // Nested only now, so every put made before schedule is included.
                    this.extras.putBundle("task.userExtras", this.userExtras);
                }
                final ScheduledFuture<T> future = taskManager.scheduleTaskInternal(this.owner,
                        this.scope,
                        this.task,
                        this.listener,
                        this.extras,
                        this.delay,
                        this.delayUnit);
                // Clearing these releases the Activity, task and listener; extras, scope and delay
                // stay set.
                this.owner = null;
                this.task = null;
                this.listener = null;
                return future;
            }
        }
        return null;
    }

}
