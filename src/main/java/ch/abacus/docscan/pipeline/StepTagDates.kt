/*
 * Decides whether a scanned receipt was captured on location by comparing its date and time tags
 * with the current clock. Date ngrams and time ngrams each go through a tag-exists rule, and
 * payloads with a penalty of at least 0.5 are collected. Each collected date is then checked. If
 * no times were found, a date equal to today sets the metadata flag. Otherwise any date and time
 * pair in the past two hours sets it. The flag is only ever set to true here, and completed()
 * closes the step.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.room.scan.ScanPageRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.GregorianCalendar

class StepTagDates(scanPage: ScanPage, context: Context, sessionGuid: String)  : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    private val scanPageRepository: ScanPageRepository by inject()

    companion object {
        const val TAG = "StepTagDates"
    }

    override fun main() {
        val md = TagDescriptor(ScanDate(matchedText = ""))
        val mt = TagDescriptor(ScanTime())

        val ruleDate = Rule.tagExists(md, 1f)
        val ruleTime = Rule.tagExists(mt, 1f)
        val allDatesFound = ArrayList<ScanDate.DateValues>()
        // Only ngrams that already carry a ScanDate tag are passed to the rule. A payload may hold
        // several dates, and all of them are added without deduplication, so one date can be
        // checked more than once.
        scanPage.structure.ngrams().filter { nGram -> nGram.tags.any { it.payload is ScanDate } }
            .let { filteredNgrams ->
                ruleDate.execute(filteredNgrams, scanPage.structure, Role.date)
                { _: ScanNGram, tag: ScanTag, penalty: Float ->
                    @Suppress("CascadeIf")
                    if (penalty < 0.5f) {
                        // Results with a penalty below 0.5 are dropped. Both branches return null,
                        // so the callback serves only to collect payloads.
                        null
                    } else {
                        (tag.payload as? ScanDate)?.let { payload ->
                            allDatesFound.addAll(payload.dates)
                        }
                        null
                    }
                }
            }

        val allTimesFound = ArrayList<ScanTime>()
        // Time ngrams are filtered the same way, keeping those that carry a ScanTime tag.
        val ngrams2 = scanPage.structure.ngrams().filter { ngram ->
            ngram.tags.any {
                it.payload is ScanTime
            }
        }
        ruleTime.execute(ngrams2, scanPage.structure, Role.time)
        { _: ScanNGram, tag: ScanTag, penalty: Float ->
            @Suppress("CascadeIf")
            if (penalty < 0.5f) {
                // The same 0.5 threshold applies to times. Equal times are stored once, so
                // repeated matches are checked only once per date.
                null
            } else {
                    (tag.payload as? ScanTime)?.let { payload ->
                        if (allTimesFound.none { it == payload }) {
                            allTimesFound.add(payload)
                        }
                    }
                null
            }
        }

        /**
         * Flag the receipt as captured on location if its date is today (no times found)
         * or if one of its date and time combinations lies within the last two hours.
         */
        for (date in allDatesFound) {
            // The today check runs only when no time was found. When times exist, a date alone
            // cannot set the flag.
            if ( allTimesFound.size == 0 ) {
                try {
                    // GregorianCalendar months are zero-based while date.month is one-based, hence
                    // month - 1; noon is used so that an hour or time-zone shift cannot move the
                    // day across midnight.
                    val receiptDate = GregorianCalendar(date.year, date.month - 1, date.day, 12, 0)
                    if (DateUtils.isToday(receiptDate.timeInMillis)) {
                        // Set a receipt captured on location flag.
                        scanPage.metadata.receiptCapturedOnLocation = true
                        Log.d(TAG, "IT IS TODAY")
                    }
                } catch (e: Error) {
                    // Skip
                }
            }
            for (time in allTimesFound) {
                try {
                    val receiptDateTime =
                        GregorianCalendar(date.year, date.month - 1, date.day, time.hour, time.minute)
                    // A positive difference means the receipt time lies in the past. For example,
                    // a receipt at 10:00 scanned at 11:30 gives 5400 seconds, which falls within 0
                    // to 7200 and sets the flag. A future time gives a negative value and is
                    // ignored.
                    val diff = System.currentTimeMillis() - receiptDateTime.timeInMillis
                    // Integer division drops the milliseconds before the value is converted.
                    val diffInSeconds = (diff / 1000).toDouble()
                    if (diffInSeconds in .0..7200.0) {
                        scanPage.metadata.receiptCapturedOnLocation = true
                        Log.d(TAG, "WITHIN 2 HOURS")
                    }
                } catch (e: Error) {
                    // Skip
                }
            }
        }
        // This call runs after all checks, whether or not the flag was set.
        completed()
    }
}
