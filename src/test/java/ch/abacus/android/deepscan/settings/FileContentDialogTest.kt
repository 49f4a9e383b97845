/*
 * Opens remote files from the browser in FileContentDialog and checks three outcomes. A PDF is
 * shown in a page pager with the share button visible. An image is shown with a rotate button that
 * turns it a quarter turn per click. A text file cannot be displayed and is instead downloaded
 * into the public Downloads directory. Storage permissions are granted before each test so that
 * the download can write there.
 */
package ch.abacus.android.deepscan.settings

import android.Manifest
import android.os.Environment
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.views.UiTestSupport.waitFor
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.views.UiTestSupport
import ch.abacus.android.deepscan.views.UiTestSupport.clickText
import ch.abacus.android.deepscan.views.UiTestSupport.shown
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A remote PDF and image previewed, another type saved to Downloads. */
@RunWith(RobolectricTestRunner::class)
class FileContentDialogTest {

    @Before
    fun setUp() {
        // Granted on the application's shadow, so every permission check the app makes during the
        // test succeeds.
        shadowOf(app as android.app.Application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    @After
    fun tearDown() {
        CoreTestSupport.tearDown()
    }

    private fun downloads() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Test
    fun pdfIsPagedAndImageShownUpright() {
        val (activity, browser) = UiTestSupport.browse()
        clickText(browser.requireView(), "Verträge")
        clickText(browser.requireView(), "Mietvertrag.pdf")
        val pdf = shown<FileContentDialog>(activity)
        val pager = pdf.requireView().findViewById<ViewPager2>(R.id.pageViewPager)
        // The pager's adapter is filled only after the PDF has been fetched, so its count is
        // polled until it shows the single page.
        waitFor { pager.adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, pdf.requireView().findViewById<View>(R.id.shareButtonContainer).visibility)
        // Both sheets are closed synchronously, so the next navigation starts from the bare
        // activity and not from dialogs still on top.
        pdf.dismissNow()
        browser.dismissNow()

        // Reaches the image by a second route: the inbox row opens the node path dialog, and the
        // image is picked from there.
        activity.findViewById<View>(R.id.inboxContentContainer).performClick()
        clickText(shown<ch.abacus.android.deepscan.views.DeepBoxNodePathDialog>(activity).requireView(), "Quittung Kaffee.png")
        val image = shown<FileContentDialog>(activity).requireView()
        val imageView = image.findViewById<android.widget.ImageView>(R.id.imageView)
        val rotate = image.findViewById<View>(R.id.fabRotateImg)
        // Waits until the image has loaded and the rotate button is visible, then checks that the
        // image starts unrotated.
        waitFor { imageView.drawable != null && rotate.visibility == View.VISIBLE }
        assertEquals(0f, imageView.rotation)
        rotate.performClick()
        // One click turns the view a quarter turn counter-clockwise, so the rotation goes from 0
        // to -90.
        waitFor { imageView.rotation == -90f }
    }

    @Test
    fun otherTypeIsSavedToDownloads() {
        val (activity, browser) = UiTestSupport.browse()
        clickText(browser.requireView(), "Notiz.txt")
        val view = shown<FileContentDialog>(activity).requireView()
        // A type the dialog cannot display shows the cannot-display container, which offers the
        // download button.
        waitFor { view.findViewById<View>(R.id.cannotDisplayContainer).visibility == View.VISIBLE }
        view.findViewById<View>(R.id.downloadButton).performClick()
        waitFor { view.findViewById<View>(R.id.downloadedFileContainer).visibility == View.VISIBLE }
        // single() fails if Downloads holds no file, or more than one file, whose name starts with
        // the title; the match is on the prefix, not the full name.
        val saved = downloads().listFiles()!!.single { it.name.startsWith("Notiz") }
        assertEquals("Belege bis Freitag ablegen.", saved.readText())
    }
}
