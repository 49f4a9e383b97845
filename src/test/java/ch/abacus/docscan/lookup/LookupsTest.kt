/*
 * Checks the lookups behind recognition. Postcodes, time zones, bank numbers and keywords are read
 * from the bundled plz.db through DatabaseAccess and the Plz and TimeZone helpers. Bank details
 * for an IBAN are fetched from a DeepPayBankStub. The stub holds one bank and accepts the API key
 * "key". tearDown stops it and clears the system property that points the client at it, so neither
 * outlives the test.
 */
package ch.abacus.docscan.lookup

import android.app.Application
import ch.abacus.docscan.logic.sqlite.DatabaseAccess
import ch.abacus.docscan.logic.sqlite.TimeZone
import ch.abacus.docscan.model.Plz
import ch.abacus.docscan.model.metadata.CaptureLocation
import ch.abacus.docscan.model.structure.ScanTextSize
import com.google.gson.JsonObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.DeepPayBankStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LookupsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is the stub's only entry, so the lookup below can succeed only by mapping the IBAN's
     * bank digits 00230 to "230".
     */
    private val deepPay = DeepPayBankStub("key", mapOf("230" to JsonObject().apply {
        addProperty("bankName", "UBS Switzerland AG")
        addProperty("postCode", "8001")
        addProperty("city", "Zürich")
    }))

    @After
    fun tearDown() {
        deepPay.stop()
        System.clearProperty("docscan.deeppay.url")
    }

    // Postcodes, time zones, banks and keywords come from the asset database plz.db
    @Test
    fun postcodesTimeZonesBanksAndKeywordsComeFromTheAssetDatabase() {
        val db = DatabaseAccess.getInstance(context)
        // single() fails unless exactly one row matches both the postcode and the country.
        val zurich = db.getLocations("8001", "CH").single()
        assertEquals("Zürich", zurich.name)
        assertEquals(47.3717, zurich.lat, 0.0001)
        assertTrue(db.getLocations("8001", "DE").isEmpty())
        // Plz picks the postcode and place out of a free-text address line, and !! fails if
        // nothing matches.
        assertEquals("Bern", Plz("Postfach, 3011 Bern", context)!!.name)

        assertEquals("Europe/Zurich", TimeZone.timeZone("ch", context)!!.id)
        // the zone nearest to where the receipt was captured
        assertEquals("Europe/Berlin", TimeZone.timeZone(CaptureLocation(13.4, 52.5), context)!!.id)

        assertEquals("UBS Switzerland AG", db.bank("010040005").bankName)
        assertEquals("Postfinance", db.bank("010000000").bankName)

        val total = db.getKeywords().single { it.keyword == "TOTAL" }
        assertEquals("total", total.keywordClass)
        assertNull(total.locationType)
        // sizeProbability maps a text size to a probability, and a keyword may lack the map, hence
        // the !!.
        assertEquals(0.9f, total.sizeProbability!![ScanTextSize.large]!!, 0.001f)
    }

    // The bank of an IBAN comes from the DeepPay server
    @Test
    fun theBankOfAnIbanComesFromTheDeepPayServer() {
        System.setProperty("docscan.deeppay.url", deepPay.baseUrl)
        fun lookUp(key: String): DPBank? {
            var bank: DPBank? = null
            val done = CountDownLatch(1)
            // The callback can arrive on another thread, so a latch waits for it. The IBAN goes in
            // with spaces and comes back compact.
            DeepPayBankClient(key).getDeepPayBank("CH49 0023 0000 0123 4567 8") { bank = it; done.countDown() }
            assertTrue(done.await(30, TimeUnit.SECONDS))
            return bank
        }

        val bank = lookUp("key")!!
        assertEquals("CH4900230000012345678", bank.iban)
        assertEquals(listOf("UBS Switzerland AG", "8001 Zürich"), bank.details())
        // A wrong API key yields null through the callback rather than an exception.
        assertNull(lookUp("other key"))
    }
}
