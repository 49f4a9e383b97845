/*
 * Checks Symspell's lookup through its native calls. A dictionary is built with addDictEntry, and
 * lookUp returns a native result set. The suggestions helper reads the set's count and each item's
 * text and distance, then frees the set with deleteSpellResults. The native library is loaded
 * before every test.
 */
package ch.abacus.docscan.symspell

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Under Robolectric like every test that loads the native library: the JVM lets one class loader
// (here the one sandbox all these tests share) load it.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SymspellTest {
    @Before
    fun loadNative() {
        // as DeepScanApplication.onCreate does
        System.loadLibrary("native")
    }

    private fun Symspell.suggestions(text: String): List<Pair<String, Long>> {
        val results = lookUp(text)
        return (0 until numberOfResults(results)).map {
            val item = suggestionItemAtIndex(results, it)
            // Both ways of reading a suggestion's text must agree.
            assertEquals(stringForSuggestionItem(item), stringForSuggestionItemAtIndex(results, it))
            stringForSuggestionItem(item) to distForSuggestionItem(item)
        }.also { deleteSpellResults(results) }
    }

    @Test
    fun lookUpReturnsEveryTermWithinTwoEditsClosestFirst() {
        val symspell = Symspell()
        // TOTAL is added twice yet appears only once among the suggestions.
        listOf("TOTAL", "TOTALE", "TOTAL", "MWST", "ZWISCHENSUMME", "BETRAG", "MÜNZE").forEach { symspell.addDictEntry(it) }

        assertEquals(listOf("TOTAL" to 0L, "TOTALE" to 1L), symspell.suggestions("TOTAL"))
        // transposition, and an edit behind the 7-character prefix the deletes are built from
        assertEquals(listOf("TOTAL" to 1L, "TOTALE" to 2L), symspell.suggestions("TOATL"))
        // One letter missing and one changed: distance 2.
        assertEquals(listOf("ZWISCHENSUMME" to 2L), symspell.suggestions("ZWSCHENSUMNE"))
        assertEquals(listOf("MÜNZE" to 1L), symspell.suggestions("MUNZE"))
        // Inserting W and dropping the dot make 2 edits.
        assertEquals(listOf("MWST" to 2L), symspell.suggestions("MST."))
        // BTRGX needs at least 3 edits to reach BETRAG, beyond the limit of 2, so nothing is
        // suggested.
        assertEquals(emptyList<Pair<String, Long>>(), symspell.suggestions("BTRGX"))
        symspell.close()
    }
}
