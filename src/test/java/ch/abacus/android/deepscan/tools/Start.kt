/*
 * Runs as a program: main hands the class to JUnitCore, so the Robolectric runner builds the
 * device sandbox around launch. launch finds the launcher activity through the package manager
 * instead of naming it, runs it, then prints and saves what it shows. tearDown stops Koin and the
 * stub servers afterwards. The qualifiers fix the screen at 360x640 dp with xhdpi density, so the
 * PNG has twice as many pixels each way.
 */
package ch.abacus.android.deepscan.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServers

/**
 * The app's start on this host: Robolectric plays the device. It starts the replacement servers
 * (stubs/server) and points the app at them, lets the host create the application (the manifest's
 * DeepScanApplication.onCreate: native libraries, Koin, Sentry), launches the manifest's launcher
 * activity, lets its first two seconds pass, writes a PNG of the screen it shows and prints its texts.
 *
 *   mvn -B test-compile exec:exec@start      (PNG: target/start/screen.png)
 *
 * Not a test: surefire's name patterns skip it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// Conscrypt, Robolectric's default TLS provider, ignores the trust store StubServers sets
@ConscryptMode(ConscryptMode.Mode.OFF)
class Start {
    @After fun tearDown() {
        // Koin's context is global, so stopping it lets another start in the same JVM begin with a
        // fresh context.
        stopKoin()
        StubServers.stop()
    }

    @Test fun launch() {
        StubServers.start()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class comes from the launch intent, so whichever activity the manifest marks as
        // launcher is the one started; asSubclass fails at once if it is not an Activity.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup takes the activity through create, start and resume, and use closes the controller
        // after the block.
        Robolectric.buildActivity(activityClass, intent).setup().use { controller ->
            val activity = controller.get()
            // Running the main looper for two seconds executes the work posted with delays up to
            // that point, before the screen is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val root = activity.window.decorView.rootView
            println("start: ${activity.javaClass.name} shows: " + texts(root).joinToString(" | "))
            // Reports an activity started during those two seconds; null means the launcher stayed
            // where it was.
            shadowOf(app).nextStartedActivity?.let { println("start: then starts ${it.component?.className ?: it}") }
            save(root, File(System.getProperty("start.png", "target/start/screen.png")))
        }
    }

    /**
     * Walks depth-first in child order; a view that is not visible hides its whole subtree, and
     * blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun save(view: View, file: File) {
        // Uses the root's laid-out size; createBitmap throws if the width or height is zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // parentFile is taken from absoluteFile, so a bare file name still yields a directory to
        // create.
        file.absoluteFile.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screen written to ${file.absolutePath} (${view.width}x${view.height})")
    }

    companion object {
        /**
         * Lets exec run the class directly; each failure's stack trace is printed before the exit
         * code is set.
         */
        @JvmStatic fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            // Robolectric leaves non-daemon threads behind ("SDK 35 Main Thread"): end the JVM here
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
