/*
 * Goes through every line of the page and tags only the first n-gram of each line. Each line gets
 * a phone-number payload built from the whole line's text. Lines shorter than eight words also get
 * street-address payloads built from the line's strings. Every tag has probability 1 and takes its
 * frame from that first n-gram. The base step's main runs first, and completed() is called only
 * after all lines are done.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context

import ch.abacus.docscan.model.ScanResultPhoneNumber
import ch.abacus.docscan.model.ScanStreetAddress
import ch.abacus.docscan.model.addTag
import ch.abacus.docscan.model.frame
import ch.abacus.docscan.model.strings
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.pipeline.BasePipelineStep

import org.koin.core.component.KoinComponent

class StepTagLines(scanPage: ScanPage, context: Context, sessionGuid:String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    override fun main() {
        super.main()
        val lines = structure.lines
        lines.forEach { line ->
            val ngram = line.words.flatMap { it.ngrams }.firstOrNull()

            // A line with no n-grams is skipped entirely, including the street-address search.
            if (ngram!= null) {
                // The words are joined with single spaces, so the line's original spacing is not
                // kept.
                val input = ScanResultPhoneNumber(line.words.map { it.text }.joinToString(" "), null)
                if(input != null) {
                    ngram.addTag(
                        ScanTag(
                            probability = 1f,
                            payload = input,
                            label = input.matchedText,
                            nGram = ngram,
                            frame = ngram.frame(this.scanPage)
                        )
                    )
                }
                // A seven-word line is searched and an eight-word line is not.
                if(line.words.count() < 8) {
                    // street addresses are only searched on short lines
                    val kw = structure.strings(ScanNGram(wordIds=line.words.map { it.guid }, line=line, pixelsPerCharacter=1f))
                    kw.forEach { word ->  val input = ScanStreetAddress(word)
                        if(input != null) {
                            // Address tags also go to the line's first n-gram, not to an n-gram
                            // that matches the string.
                            ngram.addTag(
                                ScanTag(
                                    probability = 1f,
                                    payload = input,
                                    label = input.matchedText,
                                    nGram = ngram,
                                    frame = ngram.frame(this.scanPage)
                                )
                            ) } }
                }

            }
        }

        completed()
    }
}
