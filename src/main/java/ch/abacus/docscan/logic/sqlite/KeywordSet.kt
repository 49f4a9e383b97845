/*
 * Loads every keyword row from the database into a lazily built singleton and adds each keyword's
 * text to the dictionary of Symspell.instance. It then turns spelling matches into keyword
 * payloads. The first getInstance call opens DatabaseAccess, reads the keywords, closes the
 * database and fills simSpell. Later calls reuse that object, so keyword() only finds matches
 * after getInstance has run.
 */
package ch.abacus.docscan.logic.sqlite

import android.content.Context

import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.pipeline.StepTagKeywords
import ch.abacus.docscan.symspell.Symspell

import java.util.UUID

class KeywordSet private constructor() {

    companion object {
        var instance: KeywordSet? = null
        /**
         * Returns the cached object when one exists, so the database is read and the dictionary
         * filled only once.
         */
        fun getInstance(context: Context): KeywordSet {
            if (instance != null) {
                return instance!!
            }

            val keywordSet = KeywordSet()

            val databaseAccess = DatabaseAccess.getInstance(context)
            databaseAccess.open()
            keywordSet.keywords = databaseAccess.getKeywords()
            databaseAccess.close()

            for (keyword in keywordSet.keywords) {
                keywordSet.simSpell.addDictEntry(keyword.keyword)
            }

            instance = keywordSet

            return instance!!
        }
    }

    var keywords = listOf<KeywordData>()

    var simSpell = Symspell.instance

    fun keyword(match: StepTagKeywords.SpellMatch): List<ScanKeyword> {
        val orig = match.orig
        val spell = match.text

        // Length gap between the scanned word and its correction, e.g. "Rechnug" (7) against
        // "Rechnung" (8) gives 1.
        val wordSize = Math.abs(orig.length - spell.length)
        // With dist 1 and wordSize 1, correctedDist below becomes 0.
        val distance = match.dist
        // Distance left over once the length difference is taken out
        val correctedDist = distance - wordSize

        // Each stored row whose text equals the correction yields its own ScanKeyword with a fresh
        // random id, so duplicate rows give duplicate payloads and no match gives an empty list.
        return this.keywords
            .filter { it.keyword == spell }
            .map {
                ScanKeyword(
                    UUID.randomUUID().toString(),
                    ScanPayloadType.keyword,
                    spell,
                    correctedDist,
                    wordSize,
                    it.sizeProbability,
                    it.keyword,
                    it.keywordClass,
                    it.normalized,
                    it.language,
                    it.locationType
                )
            }
    }
}
