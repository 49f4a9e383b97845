/*
 * Tests three managers of the shared library under Robolectric with a bare Application. A
 * TaskManager job has its callbacks and listener events recorded in order, and a
 * NotificationManager warning is shown in an activity and then removed after a while. Typed
 * preferences are read and written over an in-memory StringBasedPreferenceManager. The task and
 * notification tests reach their managers through static accessors, so forgetSingletons clears
 * those static instances after each test.
 */
package ch.abacus.android.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.manager.preference.Preference;
import ch.abacus.android.lib.manager.preference.PreferenceManager;
import ch.abacus.android.lib.manager.preference.StringBasedPreferenceManager;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A TaskManager job reporting progress, a NotificationManager message, a preference.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManagersTest {

    /** Both managers are process singletons bound to the first Application; each test has its own. */
    @After
    public void forgetSingletons() throws Exception {
        // Reflection on a field named instance; getDeclaredField throws if a class has no field by
        // that name, and the teardown then fails.
        for (Class<?> manager : new Class<?>[] { TaskManager.class, NotificationManager.class }) {
            java.lang.reflect.Field instance = manager.getDeclaredField("instance");
            // setAccessible lets set write the field whatever its visibility; the target is null
            // because the field is static.
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static class Recorder implements ExecutionListener<Integer> {
        /**
         * Each callback appends one entry, so a single list shows the full order of calls.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean isCancelled() {
            // Never reports cancellation, so the job runs to its end.
            return false;
        }

        @Override
        public void onPreExecute() {
            calls.add("pre");
        }

        @Override
        public void onProgressChanged(int progress, int max) {
            calls.add(progress + "/" + max);
        }

        @Override
        public void onMetaInfoChanged(String metaInfoKey, String text) {
            // Keeps only the text and drops the key.
            calls.add(text);
        }

        @Override
        public void onExecutionFinished(Integer result) {
            calls.add("finished " + result);
        }

        @Override
        public void onExecutionCancelled() {
            calls.add("cancelled");
        }

        @Override
        public void onExecutionFailed(Throwable throwable) {
            calls.add("failed");
        }

        @Override
        public void onPostExecute() {
            calls.add("post");
        }
    }

    @Test
    public void taskManagerRunsAJobWithProgressForItsActivity() throws Exception {
        // register binds the TaskManager to this test's Application, and forgetSingletons undoes
        // that afterwards.
        TaskManager taskManager = TaskManager.register(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<TaskManager.TaskListener.Event> events = new ArrayList<>();
        // Keeps only the event kind and ignores descriptor, result and failure.
        taskManager.addTaskListener((event, descriptor, result, failure) -> events.add(event));
        Recorder recorder = new Recorder();

        // The job reports progress 1 of 2 and a status text, then returns 1 + 2 = 3; setup has
        // already resumed the activity, which the RESUMED scope refers to.
        ScheduledFuture<Integer> future = taskManager.newJob(activity, callbacks -> {
            callbacks.notifyProgressChanged(1, 2);
            callbacks.setExtraText(TaskManager.TaskDescriptor.EXTRA_STATUS_TEXT, "half way");
            return 1 + 2;
        }).inScope(TaskManager.LifecycleScope.RESUMED).notify(recorder).schedule();

        // get blocks for up to 5 seconds for the background result and throws TimeoutException
        // after that.
        assertEquals(Integer.valueOf(3), future.get(5, TimeUnit.SECONDS));
        // Runs what is queued on the main looper, so callbacks delivered there reach the lists
        // before they are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pre", "1/2", "half way", "finished 3", "post"), recorder.calls);
        // Progress and status text arrive as separate events between STARTED and FINISHED, and
        // ENDED comes last.
        assertEquals(Arrays.asList(TaskManager.TaskListener.Event.SCHEDULED, TaskManager.TaskListener.Event.STARTED,
                TaskManager.TaskListener.Event.PROGRESS_CHANGED, TaskManager.TaskListener.Event.METAINFO_CHANGED,
                TaskManager.TaskListener.Event.FINISHED, TaskManager.TaskListener.Event.ENDED), events);
    }

    @Test
    public void notificationManagerShowsAnErrorMessageInTheActivity() {
        Application application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationManager notificationManager = NotificationManager.instance(application);
        List<Message> shown = new ArrayList<>();
        notificationManager.addMessageListener(shown::add);

        // The UnknownHostException is what the text check below expects to turn into the network
        // lookup error string.
        notificationManager.newMessage().fromActivity(activity).withLevel(LogMessage.Level.WARN)
                .withTitle("Upload").forThrowable(new UnknownHostException("example")).show();
        // snackbars show one at a time: one an earlier test left is animated out first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Upload", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        String text = ((TextView) activity.findViewById(R.id.message_text)).getText().toString();
        // The shown text is the assertion message, so a failure prints what appeared.
        assertTrue(text, text.contains(application.getString(R.string.error_network_lookup_failed)));
        // The listener received this message exactly once.
        assertEquals(1, shown.size());

        // a message without actions goes after the long duration
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds remove the snackbar, and its title view is gone from the activity.
        assertNull(activity.findViewById(R.id.title_text));
    }

    /**
     * Backs the string preference layer with a HashMap; only limit has a default, the raw string
     * 10.
     */
    private static class MapPreferenceManager extends StringBasedPreferenceManager {
        final Map<String, String> values = new HashMap<>();

        @Override
        public boolean contains(String key) {
            return values.containsKey(key);
        }

        @Override
        protected String doGet(String key) {
            return values.get(key);
        }

        @Override
        protected boolean doRemove(String key) {
            // Reports true only when a value was stored under the key.
            return values.remove(key) != null;
        }

        @Override
        protected boolean doPut(String key, String value) {
            values.put(key, value);
            // Every write is accepted.
            return true;
        }

        @Override
        public Map<String, String> getRawSelectableValues(String key) {
            return null;
        }

        @Override
        public String getSelectableValueLabel(String key, String rawValue) {
            return null;
        }

        @Override
        public String getRawDefaultValue(String key) {
            return "limit".equals(key) ? "10" : null;
        }

        @Override
        public void loadDefaults(boolean store, boolean notifyManager) {
        }
    }

    @Test
    public void preferencesReadTypedValuesAndNotify() {
        MapPreferenceManager preferences = new MapPreferenceManager();
        // A Long view of key count that reads and writes through the manager's strings.
        Preference<Long> count = preferences.getPreference(PreferenceManager.LONG, "count");
        // Null at first, since the key has neither a stored value nor a default.
        assertNull(count.get());
        List<Long> seen = new ArrayList<>();
        count.addChangeListener((key, value) -> seen.add(value));

        count.set(5L);
        assertEquals(Long.valueOf(5), count.get());
        preferences.remove("count");
        assertNull(count.get());
        // remove notifies the listener as well, with null, so it saw 5 and then null.
        assertEquals(Arrays.asList(5L, null), seen);

        // No limit is stored, so the raw default 10 is parsed.
        assertEquals(10, preferences.getInt("limit", 0));
        preferences.putString("limit", "ten");
        // The stored string ten does not parse as an int, so the caller's 7 comes back rather than
        // the raw default 10.
        assertEquals(7, preferences.getInt("limit", 7));
    }
}
