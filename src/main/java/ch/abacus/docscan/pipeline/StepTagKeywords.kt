package ch.abacus.docscan.pipeline

import android.content.Context

import ch.abacus.docscan.logic.sqlite.KeywordSet
import ch.abacus.docscan.model.Plz
import ch.abacus.docscan.model.ScanAmount
import ch.abacus.docscan.model.ScanCardNumber
import ch.abacus.docscan.model.ScanDate
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.ScanResultVatCode
import ch.abacus.docscan.model.ScanTime
import ch.abacus.docscan.model.addTag
import ch.abacus.docscan.model.frame
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.strings
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.symspell.Symspell

import java.io.IOException

import org.koin.core.component.KoinComponent

class StepTagKeywords(scanPage : ScanPage, context: Context, sessionGuid : String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

  /**
   * Useful for understanding the result returned from the spell checker
   */
  data class SpellMatch (val text : String, val orig : String, val dist : Int, val score : Int) {
    companion object {
      fun from(text: String, symSpellResults : Long, index : Long) : SpellMatch {
        val symspell = Symspell.instance
        val suggestionItem = symspell.suggestionItemAtIndex(symSpellResults, index)
        val dist = symspell.distForSuggestionItem(suggestionItem).toInt()
        val matchedText =  symspell.stringForSuggestionItem(suggestionItem)

        // longer matches with fewer edits score higher
        val score = matchedText.count() - dist
        return SpellMatch(matchedText, text, dist, score)
      }
    }
  }

  /**
   * Returns the spell checker suggestions for [text]. Implemented using SymSpell
   */
  fun spellMatches(text : String) : List<SpellMatch> {
    val symspell = Symspell.instance

    if (text.isEmpty())
      return listOf()

    // contains string results, distances and other meta-data
    val results = symspell.lookUp(text.toUpperCase().stripNonAlpha())
    val numResults = symspell.numberOfResults(results)

    val matches = mutableListOf<SpellMatch>()

    // Each index from 0 until the result count is read back out of the results handle.
    for (i in 0 until numResults) {
      matches += SpellMatch.from(text, results, i)
    }

    return matches
  }

  /**
   * Returns the best scoring keyword match (or at least close!) among the strings of an n gram,
   * or null if none is within the allowable distance
   */
  fun matchNGram(nGram : ScanNGram, structure : ScanStructure) : SpellMatch? {
    // Strings that give no match within the allowed distance drop out. The allowed distance is
    // measured on the matched text, not on the input.
    return structure.strings(nGram).mapNotNull { text ->
      spellMatches(text).filter { it.text.allowableDistance >= it.dist }.maxByOrNull { it.score }
    }.maxByOrNull { it.score }
  }

  @Throws(IOException::class)
  override fun main() {
    super.main()

    val keywordSet = KeywordSet.getInstance(context)

    // All keyword tags are added to every n-gram before the payload pass begins.
    for (ngram in structure.ngrams()) {
      matchNGram(ngram, structure)?.let { spellMatch ->
        keywordSet.keyword(spellMatch).forEach { scanKeyword ->

          if (scanKeyword.keywordClass == "eft" || scanKeyword.keywordClass == "card") {
            scanPage.metadata.electronicTransaction = true
          }

          // A single n-gram may receive several keyword tags, one for each keyword returned for
          // the same match.
          ngram.addTag(ScanTag(1.0f, scanKeyword, spellMatch.text, ngram, ngram.frame(scanPage)))
        }
      }
    }

    // Search for all other types of payloads
    for (ngram in structure.ngrams()) {
      payloadsFrom(ngram, structure).forEach { scanPayload ->
        ngram.addTag(ScanTag (1.0f, scanPayload, scanPayload.matchedText, ngram, ngram.frame(scanPage)))
      }
    }

    completed()
  }

  /**
   * Returns a List of [ScanTag] payload for any matches that apply to [ngram]. These are typically
   * vat codes, amounts, dates and the like
   */
  @Throws(IOException::class)
  fun payloadsFrom(ngram: ScanNGram, structure: ScanStructure) : List<ScanTagPayload>  {
    val payloads = mutableListOf<ScanTagPayload>()

    // Every payload type is checked; for ESR codes only the first valid one is kept
    ScanPayloadType.values().forEach {

      when (it) {
        ScanPayloadType.vatCode -> ScanResultVatCode(ngram, structure)?.let { vatCode ->
          payloads += vatCode
        }
        // Only strings of 3 to 15 characters are tried as amounts, and each one that parses adds
        // its own payload.
        ScanPayloadType.amount -> structure.strings(ngram).filter { it.length in 3..15 }.forEach { string ->
          ScanAmount(string)?.let { scanAmount ->
            payloads += scanAmount
          }
        }
        ScanPayloadType.time -> ScanTime(ngram, structure)?.let { scanTime ->
          payloads += scanTime
        }
        ScanPayloadType.date -> ScanDate(ngram, structure)?.let { scanDate ->
          payloads += scanDate
        }
        ScanPayloadType.esr -> {
          // Only strings of 51 to 59 characters are tried. The first one that parses ends the
          // loop, so at most one ESR payload is added per n-gram.
          for (string in structure.strings(ngram).filter { it.length in 51..59 }) {
            // A parse that throws is treated like a null result, so one bad string does not abort
            // the scan.
            try {
              val scanEsr = ScanEsrCode(string)
              if (scanEsr != null) {
                payloads += scanEsr
                break
              }
            } catch (e : Exception) {
              // not a valid ESR code, try the next string
            }
          }
        }
        ScanPayloadType.creditCardNumber -> ScanCardNumber(ngram, structure)?.let { scanCardNumber ->
          payloads += scanCardNumber
        }
        ScanPayloadType.areaAddress -> Plz(ngram, structure, context)?.let { scanPLZ ->
          payloads += scanPLZ
        }
        else -> {}
      }
    }
    return payloads
  }
}
