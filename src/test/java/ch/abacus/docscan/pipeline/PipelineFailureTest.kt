/*
 * Checks that a step whose main throws does not hold up the pipeline. Two anonymous steps share
 * one page and activity: the first throws an IOException, and the second records that it ran and
 * calls completed. The test waits for the pipeline state to report inactive, then checks the flag.
 */
package ch.abacus.docscan.pipeline

import android.app.Activity
import android.app.Application
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.model.structure.ScanPage
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PipelineFailureTest {

    // A step that throws ends like a completed one: the next step runs and the pipeline goes idle
    @Test
    fun aFailingStepDoesNotStallThePipeline() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = ScanPage()
        // The flag is read on the test thread after the wait; AtomicBoolean makes a write from
        // another thread visible there.
        val nextRan = AtomicBoolean()
        // The pipeline is built and started directly rather than taken from the container, so the
        // shutdown at the end stops it.
        val pipeline = Pipeline().apply { startup() }
        pipeline.add(object : BasePipelineStep(page, activity, "session") {
            override fun main() = throw IOException("unreadable image")
        })
        pipeline.add(object : BasePipelineStep(page, activity, "session") {
            override fun main() {
                nextRan.set(true)
                completed()
            }
        })
        ScanTestSupport.waitFor(10) { pipeline.currentState.value?.active == false }
        assertTrue(nextRan.get())
        pipeline.shutdown()
    }
}
