/*
 * Exercises small library helpers under Robolectric, so Intent, Uri, Parcel, Bundle, Looper and
 * logcat behave as they would on a device. The tests are independent of each other: a digest of a
 * string and of a file, share intents and MIME lookup, search patterns built from typed words, a
 * looper-driven scheduler, a logger, and the parcel and bundle accessors picked by value class.
 * The scheduler test never waits in real time. It moves the main looper's virtual clock forward by
 * hand, so the runs it counts depend only on that clock.
 */
package ch.abacus.android.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.util.android.Scheduler;
import ch.abacus.android.lib.util.beans.serialization.internal.AccessorMapping;
import ch.abacus.android.lib.util.beans.serialization.internal.ParcelAccessor;
import ch.abacus.android.lib.util.logging.LoggerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The utilities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilitiesTest {

    @Test
    public void md5HexKeepsLeadingZeros() throws Exception {
        // MD5("doc29") starts with three zeros
        assertEquals("000ecb96f86a92c0aadd3724b2076067", MD5.md5Hex("doc29"));
        // A temporary file holds the same bytes, so the file overload must yield the same digest
        // as the string overload; deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("md5", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "doc29".getBytes("UTF-8"));
        assertEquals("000ecb96f86a92c0aadd3724b2076067", MD5.md5Hex(file));
        // The UUID form expects the same 32 hex digits grouped 8-4-4-4-12, with the leading zeros
        // kept as well.
        assertEquals(UUID.fromString("000ecb96-f86a-92c0-aadd-3724b2076067"), MD5.md5HexUuid("doc29"));
    }

    @Test
    public void shareIntentsAndMimeTypes() {
        // When the last path segment has no extension, the subject is that segment unchanged;
        // "report.pdf" below loses its extension and gives "report".
        Intent share = IntentUtils.createShareIntent(Uri.parse("content://docs/files/Invoice"), null);
        assertEquals("Invoice", share.getStringExtra(Intent.EXTRA_SUBJECT));
        share = IntentUtils.createShareIntent(Uri.parse("content://docs/files/report.pdf"), null);
        assertEquals("report", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // A URL whose file name has no extension falls back to the generic binary type.
        assertEquals("application/octet-stream", MimeUtils.getMimeTypeFromUrl("file:///docs/README"));
    }

    @Test
    public void searchPatternsEscapeAndMatchTokens() {
        // Outer spaces are dropped, the literal percent is escaped with a backslash and each token
        // is wrapped in % wildcards, so " 10% off " gives "%10\%%off%".
        assertEquals("%10\\%%off%", PatternUtils.spaceSeparatedToSQLLikePattern(" 10% off ", true, false, false));
        // The tokens must match in order: "in" then "2023" fits "invoice of 2023.pdf", but not
        // "2023 invoice", where 2023 comes first.
        Pattern pattern = Pattern.compile(PatternUtils.spaceSeparatedToRegexPattern("in 2023", true, false, false));
        assertTrue(pattern.matcher("invoice of 2023.pdf").matches());
        assertFalse(pattern.matcher("2023 invoice").matches());
        // Input made only of spaces has no tokens, so null comes back instead of a pattern.
        assertNull(PatternUtils.spaceSeparatedToSQLLikePattern("   ", true, false, false));
    }

    @Test
    public void schedulerRunsAfterItsIntervalAndStopsWithoutOne() {
        AtomicInteger runs = new AtomicInteger();
        Scheduler scheduler = new Scheduler(Looper.getMainLooper(), 100, 1);
        scheduler.setRunnable(runs::incrementAndGet);
        scheduler.start();
        // Advancing the clock by exactly the 100 ms interval fires the runnable once, and the
        // scheduler still reports itself started afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, runs.get());
        assertTrue(scheduler.isStarted());

        scheduler.stop();
        // With an interval of 0 the runnable runs once more and the scheduler then reports itself
        // stopped, so 0 means no repetition.
        scheduler.reset(0, 1);
        scheduler.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, runs.get());
        assertFalse(scheduler.isStarted());
    }

    @Test
    public void loggerWritesToLogcat() {
        // ShadowLog records what the logger writes, keyed by the name given to the builder.
        new LoggerBuilder().setName("lib.test").build().warning("disk almost full");
        assertEquals("disk almost full", ShadowLog.getLogsForTag("lib.test").get(0).msg);
    }

    @Test
    public void parcelAndBundleAccessorsRoundTrip() {
        // The accessor is looked up from each runtime class, so 'x' and true arrive as Character
        // and Boolean through autoboxing.
        Object[] values = { new BigDecimal("-12.50"), UUID.randomUUID(), new Date(1234567890L), TimeUnit.HOURS, 'x', true };
        Parcel parcel = Parcel.obtain();
        for (Object value : values) {
            AccessorMapping.getParcelAccessorOrThrow(value.getClass()).write(parcel, value);
        }
        // All values share one parcel, so the position must go back to 0 and the reads must follow
        // the write order exactly.
        parcel.setDataPosition(0);
        for (Object value : values) {
            ParcelAccessor accessor = AccessorMapping.getParcelAccessorOrThrow(value.getClass());
            assertEquals(value, accessor.read(parcel));
        }
        // The parcel goes back to the pool here and must not be touched afterwards.
        parcel.recycle();

        Bundle bundle = new Bundle();
        AccessorMapping.getBundleAccessorOrThrow(Integer.class).write(bundle, "count", 3);
        assertEquals(3, AccessorMapping.getBundleAccessorOrThrow(Integer.class).read(bundle, "count"));
        // An absent key reads as null, not as 0.
        assertNull(AccessorMapping.getBundleAccessorOrThrow(Integer.class).read(bundle, "missing"));
        AccessorMapping.getBundleAccessorOrThrow(UUID.class).write(bundle, "id", new UUID(1, 2));
        assertEquals(new UUID(1, 2), AccessorMapping.getBundleAccessorOrThrow(UUID.class).read(bundle, "id"));
    }
}
