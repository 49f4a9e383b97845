/*
 * Holds the fields extracted from one scanned page, with nested types for contacts, discounts,
 * dates and times, and an enum naming the extracting scanner.
 */
package ch.abacus.docscan.model.metadata

/**
 * guid, scanPageGuid and index have no defaults, so every construction must supply them.
 */
data class ScanResult(
    var guid: String,
    var scanPageGuid: String,
    var venueType: String? = null,
    var imagePath: String? = null,
    var name: String? = null,
    var streetAddress: String? = null,
    var postCode: String? = null,
    var areaAddress: String? = null,
    var country: String? = null,
    var amount: String? = null,
    var mmc: String? = null,
    var cardSuffix: String? = null,
    var date: Date? = null,
    var time: Time? = null,
    var vatCode: String? = null,
    var phoneNumbers: List<String> = mutableListOf(),
    var index: Int,
    var source: Source? = null,
    var iban: String? = null,
    var reference: String? = null,
    var invoiceDate: Date? = null,
    var creditor: Contact? = null,
    var debitor: Contact? = null,
    var discounts: List<Discount>? = null,
) {

    data class Discount(val days: Int, val percentage: Float)

    data class Contact(
        val name: String?,
        val street: String?,
        val streetNumber: String?,
        val postCode: String?,
        val area: String?,
        val country: String?
    )

    data class Date(
        var year: Int,
        var month: Int,
        var day: Int
    ) {
        /**
         * Only month and day are zero-padded: month 4 and day 7 print as 04 and 07, while the year
         * prints unpadded.
         */
        fun stringRepresentation() = String.format("%d-%02d-%02d", year, month, day)
    }

    data class Time(
        var hours: Int,
        var minutes: Int
    ) {
        /**
         * Hours 9 and minutes 5 print as 09:05, and larger values are never truncated.
         */
        fun stringRepresentation() = String.format("%02d:%02d", hours, minutes)
    }

    /**
     * Indicates which scanner extracted the data.
     */
    enum class Source(val rawValue: String) {
        qrSwiss("qrSwiss"),
        qrEuro("qrEuro"),
        esr("esr"),
        ocr("ocr");

        companion object {
            /**
             * Source("esr") finds a constant by exact, case-sensitive rawValue and returns null
             * for an unknown string instead of throwing.
             */
            operator fun invoke(rawValue: String) =
                values().firstOrNull { it.rawValue == rawValue }
        }
    }
}
