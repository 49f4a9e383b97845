package ch.abacus.android.deepscan.docscanner

import java.util.Date

/**
 * What the scanner found on a receipt, as DocScanner hands it on: vendor, address, VAT code,
 * amount and currency, card, dates and the capture position (as text, "null" when unknown).
 * timestamp is when the page was captured.
 */
data class LookupResultItem(
    var resolved: Boolean,
    var sessionId: String,
    var name: String? = null,
    var address: String? = null,
    var zipCode: String? = null,
    var countryName: String? = null,
    var countryCode: String? = null,
    var vatCode: String? = null,
    var guid: String? = null,
    var amount: String? = null,
    var currency: String? = null,
    var cardSuffix: String? = null,
    var date: Date? = null,
    var otherDateTime: Date? = null,
    var times: Date? = null,
    var longitude: String? = null,
    var latitude: String? = null,
    var timestamp: Date? = null
)
