/*
 * Holds dates read from scanned text as a tagged payload; one match can carry several year, month
 * and day readings, each with its field order.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.Date
import java.util.UUID

class ScanDate(
    override val guid: String = UUID.randomUUID().toString(),
    override val payloadType: ScanPayloadType = ScanPayloadType.date,
    override val matchedText: String,
    val dates: MutableList<DateValues> = mutableListOf()
) : ScanTagPayload {
    data class DateValues(
        val year: Int,
        val month: Int,
        val day: Int,
        val format: DateFormat
    )

    enum class DateFormat(val rawValue: Int) {
        Day_Month_Year(0),
        Month_Day_Year(1),
        Year_Month_Day(2)
        ;

        companion object {
            /**
             * Looks up the format by rawValue, so DateFormat(2) gives Year_Month_Day and any
             * unknown number gives null.
             */
            operator fun invoke(rawValue: Int): DateFormat? {
                return values().firstOrNull { it.rawValue == rawValue }
            }
        }
    }
    companion object  {

        /**
         * Kept in the companion, so a single value, null until set, is shared by every ScanDate.
         */
        var captureDate: Date? = null

    }
}
