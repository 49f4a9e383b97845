/*
 * Builds a ScanResult for one scan page from the tags attached to the page's n-grams, stores it on
 * the page and then signals completion. main creates one fresh result and passes it through a
 * fixed chain of extractors. Some extractors also share state: extractStreetAddress records
 * coordinates in scanLocation, which extractTimeZone reads, and the zone id that extractTimeZone
 * writes to the page metadata is read back by extractDateTime. Country is set first from the
 * locale and can later be overwritten by extractCountry.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.model.bestDate
import ch.abacus.docscan.model.lines
import ch.abacus.docscan.model.locale
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.stringRepresentation
import ch.abacus.docscan.model.text
import ch.abacus.docscan.model.metadata.CaptureLocation
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanStreetAddress
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.room.scan.ScanPageRepository
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StepGenerateScanResult(scanPage: ScanPage, context: Context, sessionGuid: String)
    : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    private val scanPageRepository by inject<ScanPageRepository>()

    /**
     * Holds the longitude and latitude of the postcode found by extractStreetAddress.
     * extractTimeZone uses it as its second choice of location, so the address must be extracted
     * before the time zone.
     */
    private var scanLocation: CaptureLocation? = null

    fun name(): String {
        return "Generate transaction"
    }

    /**
     * The order of the calls matters. Street address runs before time zone so that scanLocation is
     * filled in. Time zone runs before date, whose timeZone!! would otherwise fail when no id had
     * been set. extractCountry runs last so its value replaces the locale country.
     */
    override fun main() {
        val transaction = ScanResult(UUID.randomUUID().toString(), scanPage.id, index = 0)
        // This default gives the locale lookups a value to work with, and it lets extractCountry
        // derive "CH" from the last two characters.
        scanPage.metadata.localeCode = scanPage.metadata.localeCode ?: "_CH"
        extractAmount(transaction)
        extractVatCode(transaction)
        extractStreetAddress(transaction)
        extractTimeZone(transaction)
        extractDateTime(transaction)
        extractVendor(transaction)
        extractCard(transaction)
        extractCountry(transaction)
        scanPage.scanResult = transaction
        completed()
    }

    /**
     * Returns the payload of the first matching tag on the first n-gram, in ngrams() order, that
     * carries that type. Returns null when no n-gram does.
     */
    fun firstPayload(payloadType: ScanPayloadType): Any? {
        return scanPage.structure.ngrams()
                .filter { it.tags.isNotEmpty() }
                .mapNotNull { it -> it.tags.firstOrNull { it.payloadType == payloadType } }
                .firstOrNull()?.payload
    }

    /**
     * Returns every tag of each matching n-gram, including tags of other types. An n-gram tagged
     * date and time, queried for time, contributes both tags.
     */
    fun allTags(payloadType: ScanPayloadType): List<ScanTag> {
        return scanPage.structure.ngrams()
                .filter { it.tags.isNotEmpty() }
                .filter { it.tags.any { it.payloadType == payloadType } }
                .flatMap { it.tags }
    }

    /**
     * Keeps only amount tags that have an amountDue role score, highest score first. Equal scores
     * are ordered by larger pixelsPerCharacter, so 20 px text comes before 12 px text at the same
     * score.
     */
    private fun amountDueTags(scanStructure: ScanStructure): List<ScanTag> {
        return scanStructure.lines.flatMap { it.words }.flatMap { it.ngrams }.flatMap { it.tags }
                .filter { it.payloadType == ScanPayloadType.amount }
                .filter { it.roles[Role.amountDue] != null }
                .sortedWith(compareByDescending<ScanTag> { it.roles[Role.amountDue] }.thenByDescending { it.pixelsPerCharacter })
    }


    /**
     * Keeps only dates that resolve against the metadata and sorts them ascending, so callers that
     * take the first entry get the earliest date. The Date(0) fallback only satisfies the type,
     * because null dates were already removed.
     */
    private fun dateTags(scanPage: ScanPage): List<ScanTag> {
        val scanStructure = scanPage.structure
        val metadata = scanPage.metadata

        return scanStructure.lines.flatMap { it.words }.flatMap { it.ngrams }.flatMap { it.tags }
                .filter { it.payloadType == ScanPayloadType.date }
                .filter { (it.payload as ScanDate).bestDate(metadata) != null }
                .sortedBy { (it.payload as ScanDate).bestDate(metadata) ?: Date(0) }
    }

    /**
     * The amount stays unchanged when there is no amount-due tag, the payload is not a ScanAmount
     * or its value is null.
     */
    private fun extractAmount(scanResult: ScanResult) {
        val tag = amountDueTags(structure).firstOrNull()
        (tag?.payload as? ScanAmount)?.value?.let { scanResult.amount = it }
    }

    fun extractVendor(transaction: ScanResult) {
    }

    /**
     * Takes the first vatCode tag of the first n-gram that has one. The payload is cast without a
     * check, so a vatCode tag with a different payload type throws.
     */
    fun extractVatCode(scanResult: ScanResult) {
        val tags = scanPage.structure.ngrams().filter { it.tags.isNotEmpty() }
        tags.firstOrNull { it.tags.any { it.payloadType == ScanPayloadType.vatCode } }?.let {
            val tag = it.tags.first { it.payloadType == ScanPayloadType.vatCode }
            val vatCode = tag.payload as ScanResultVatCode
            scanResult.vatCode = vatCode.stringRepresentation()
        }
    }

    /**
     * Tries four sources in turn: the capture location, used only when the receipt was captured on
     * location; then the postcode coordinates; then the locale country; then the device default.
     * Because the last step always yields a zone, an id is always written.
     */
    fun extractTimeZone(scanResult: ScanResult) {

        var timeZone: TimeZone? = null

        if (scanPage.metadata.receiptCapturedOnLocation && scanPage.metadata.captureLocation != null) {
            timeZone = ch.abacus.docscan.logic.sqlite.TimeZone.timeZone(scanPage.metadata.captureLocation!!, context)
        }

        if (scanLocation != null && timeZone == null) {
            timeZone = ch.abacus.docscan.logic.sqlite.TimeZone.timeZone(scanLocation!!, context)
        }

        if (scanPage.metadata.locale()?.country != null && timeZone == null) {
            timeZone = ch.abacus.docscan.logic.sqlite.TimeZone.timeZone(scanPage.metadata.locale()!!.country!!, context)
        }

        if (timeZone == null) {
            timeZone = java.util.TimeZone.getDefault()
        }

        scanPage.metadata.timeZone = timeZone!!.id
    }

    /**
     * Uses the earliest resolved date and the first time tag in n-gram order; the time is not
     * matched to the date's position. If no date resolves, then date, time and invalidTime are all
     * left untouched.
     */
    fun extractDateTime(scanResult: ScanResult) {
        val scanDate = dateTags(scanPage).map { it.payload as ScanDate }.firstOrNull()
        scanDate?.bestDate(scanPage.metadata)?.let { bestDate ->
            val bestTag = scanPage.structure.ngrams().firstOrNull() { it.tags.any { it.payloadType == ScanPayloadType.time } }
            val scanTime = bestTag?.tags?.firstOrNull { it.payloadType == ScanPayloadType.time }?.payload as? ScanTime

            scanResult.apply {
                // The day is read in the zone bestDate made it in, not the device's; Calendar
                // months count from 0.
                val day = Calendar.getInstance(TimeZone.getTimeZone(scanPage.metadata.timeZone!!)).apply { time = bestDate }
                date = ScanResult.Date(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
                time = scanTime?.let { ScanResult.Time(it.hour, it.minute) }
                // Marks the time as invalid whenever a date was found but no time tag was.
                scanPage.metadata.invalidTime = scanTime == null
            }
        }
    }

    /**
     * Country comes from the locale first. The street is looked for in the lines selected by
     * offsets -1..0 around the postcode's line. The name is read from the line selected by -1..-1
     * around the street's line.
     */
    fun extractStreetAddress(scanResult: ScanResult) {
        val locale = scanPage.metadata.locale()
        scanResult.country = locale?.country

        scanPage.structure.ngrams().firstOrNull() {
            it.tags.any { it.payloadType == ScanPayloadType.areaAddress }
        }?.let { areaAddress ->
            val areaAddressTag = areaAddress.tags.first { it.payloadType == ScanPayloadType.areaAddress }
            val areaAddressPayload = areaAddressTag.payload as Plz

            scanResult.postCode = areaAddressPayload.postcode
            scanResult.areaAddress = areaAddressPayload.name
            // CaptureLocation takes the longitude first, then the latitude.
            scanLocation = CaptureLocation(areaAddressPayload.lon, areaAddressPayload.lat)

            scanPage.structure.lines(areaAddress.lineId, -1..0).flatMap { it.words }.flatMap { it.ngrams }
                    .firstOrNull() {
                        it.tags.any { it.payloadType == ScanPayloadType.streetAddress }
                    }?.let { streetAddress ->
                        val streetAddressTag = streetAddress.tags.first { it.payloadType == ScanPayloadType.streetAddress }
                        val streetAddressPayload = streetAddressTag.payload as ScanStreetAddress

                        scanResult.streetAddress = streetAddressPayload.street

                        scanPage.structure.lines(streetAddress.lineId, -1..-1).firstOrNull()?.let {
                            scanResult.name = structure.text(it)
                        }

                    }
        }

        // Phone number tags are collected but not applied to the result
        scanPage.structure.lines.mapNotNull { line ->
            line.words.flatMap { it.ngrams }.firstOrNull()?.tags?.firstOrNull { it.payloadType == ScanPayloadType.phoneNumber }
        }.forEach { }
    }

    fun extractCard(scanResult: ScanResult) {
        (firstPayload(ScanPayloadType.creditCardNumber) as? ScanCardNumber)?.let {
            // Copies the whole cardNumber field of the first credit-card payload.
            scanResult.cardSuffix = it.cardNumber
        }
    }

    /**
     * A locale code such as "de_CH" yields "CH". A code shorter than two characters leaves the
     * country set by extractStreetAddress.
     */
    fun extractCountry(scanResult: ScanResult) {
        val text = scanPage.metadata.localeCode?.takeLast(2) ?: ""
        if (text.length == 2) {
            scanResult.country = text
        }
    }


}
