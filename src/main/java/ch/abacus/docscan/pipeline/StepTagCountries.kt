/*
 * Infers the page's country and stores it in the page metadata as a locale code of the form "_XX".
 * main first reverse-geocodes the capture location, and if the receipt was captured on location
 * and no locale is set yet, it takes that country and stops. Otherwise it runs four rules over the
 * already tagged n-grams, turning VAT code, postcode, amount and phone tags into country tags. It
 * then picks the most frequent country among the tags tied at the highest probability. When
 * nothing is found, it either pauses and asks the user on the UI thread or falls back to an
 * existing locale or "_CH".
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.location.Address
import android.location.Geocoder
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.frame
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCountry
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.ux.countrySelect.CountrySelectBottomDialog
import java.util.Locale
import org.koin.core.component.KoinComponent

class StepTagCountries(scanPage: ScanPage, context: Context, sessionGuid: String) :
    BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    fun name(): String = "Extracting Country (ngram)"

    /**
     * Maps a currency to a two-letter country, case-insensitively. EUR is shared by several
     * countries, so it is resolved by the document language: ("eur", "fr") gives "FR", while
     * ("EUR", "es") or a null currency gives null.
     */
    private fun currencyCountry(currencyString: String?, languageString: String?): String? {
        return when (currencyString?.uppercase(Locale.US)) {
            "CHF" -> "CH"
            "USD" -> "US"
            "GBP", "£" -> "GB"
            "EUR" -> when (languageString?.uppercase(Locale.US)) {
                "DE" -> "DE"
                "FR" -> "FR"
                "IT" -> "IT"
                else -> null
            }
            else -> null
        }
    }

    /**
     * The wildcard descriptor matches any VAT code tag. Matches below 0.5 probability are dropped,
     * and the rest become country tags carrying the VAT code's country at the same probability.
     */
    private fun tagCountriesUsingVatCodeRule(documentNGrams: List<ScanNGram>) {
        Rule
            .tagExists(
                TagDescriptor(
                    ScanResultVatCode(
                        country = "*",
                        code = "*"
                    )
                ),
                ruleProbability = 1f
            )
            .execute(
                documentNGrams,
                scanPage.structure,
                Role.country
            ) { ngram, tag, probability ->
                if (probability < 0.5f) return@execute null
                // A payload of another type, or a VAT code without a country, yields no tag.
                val countryCode = (tag.payload as? ScanResultVatCode)?.country
                if (countryCode != null) {
                    ScanTag(
                        probability = probability,
                        payload = ScanCountry(countryCode = countryCode),
                        label = countryCode,
                        nGram = ngram,
                        frame = ngram.frame(scanPage)
                    )
                } else {
                    null
                }
            }
    }

    /**
     * Follows the same pattern as the VAT rule, taking the country from phone number tags and
     * dropping matches under 0.5.
     */
    private fun tagCountriesUsingTelephoneRule(documentNGrams: List<ScanNGram>) {
        Rule
            .tagExists(
                TagDescriptor(
                    ch.abacus.docscan.model.ScanResultPhoneNumber("*", "*")!!
                ),
                ruleProbability = 1f
            )
            .execute(
                documentNGrams,
                scanPage.structure,
                Role.country
            ) { ngram, tag, probability ->
                if (probability < 0.5f) return@execute null
                val countryCode = (tag.payload as? ScanResultPhoneNumber)?.country
                if (countryCode != null) {
                    ScanTag(
                        probability = probability,
                        payload = ScanCountry(countryCode = countryCode),
                        label = countryCode,
                        nGram = ngram,
                        frame = ngram.frame(scanPage)
                    )
                } else {
                    null
                }
            }
    }

    private fun tagCountriesUsingZipCodeRule(documentNGrams: List<ScanNGram>) {
        Rule
            .tagExists(
                TagDescriptor(
                    Plz(
                        l1Code = "*",
                        postcode = "*",
                        name = "*",
                        city = "*",
                    )
                ),
                ruleProbability = 1f
            )
            .execute(
                documentNGrams,
                scanPage.structure,
                Role.country
            ) { ngram, tag, probability ->
                if (probability < 0.5f) return@execute null
                // A postcode tag without an l1Code produces no tag.
                val countryCode = (tag.payload as? Plz)?.l1Code
                if (countryCode != null) {
                    // Country code is the last 2 chars of the "l1Code" field
                    val twoChars = countryCode.takeLast(2).uppercase(Locale.US)
                    // takeLast keeps a value shorter than two characters whole, so "ch" becomes
                    // "CH" and a one-letter code stays one letter.
                    ScanTag(
                        probability = probability,
                        payload = ScanCountry(countryCode = twoChars),
                        label = twoChars,
                        nGram = ngram,
                        frame = ngram.frame(scanPage)
                    )
                } else {
                    null
                }
            }
    }

    /**
     * Derives a country from the currency of amount tags. This needs the document language, so it
     * is the weakest rule.
     */
    private fun tagCountriesUsingAmountRule(documentNGrams: List<ScanNGram>) {
        val amountRule = Rule.tagExists(
            TagDescriptor(
                payload = ScanAmount(value = "*", currency = "*")
            ),
            ruleProbability = 1f
        )

        // The language is the most frequent one among keyword tags, with ties going to the value
        // seen first. If no keyword has a language, the value is null and the whole rule is
        // skipped.
        val languageMode = documentNGrams
            .flatMap { it.tags }
            .filter { it.payloadType == ScanPayloadType.keyword }
            .mapNotNull { (it.payload as ScanKeyword).language }
            .mode()

        languageMode?.let {
            try {
                amountRule
                    .execute(
                        documentNGrams,
                        scanPage.structure,
                        Role.country
                    ) { ngram, tag, probability ->
                        if (probability < 0.5f) return@execute null
                        // Amounts without a currency, or a currency that currencyCountry cannot
                        // map with this language, give no tag.
                        val currency = (tag.payload as? ScanAmount)?.currency ?: return@execute null
                        val countryCode = currencyCountry(currency, it) ?: return@execute null
                        // With the 0.1 factor, an amount match at 0.9 becomes 0.09. Because main
                        // only counts tags tied at the top probability, these tags decide only
                        // when no stronger country tag exists.
                        ScanTag(
                            /*
                                Reduce probability of country detected from price.
                            */
                            probability = probability * 0.1f,
                            payload = ScanCountry(countryCode = countryCode),
                            label = countryCode,
                            nGram = ngram,
                            frame = ngram.frame(scanPage)
                        )
                    }
            } catch (e: java.util.ConcurrentModificationException) {
                // ignore
            }
        }
    }

    /**
     * Any geocoder exception leaves the address list empty, so captureCountry is null and the text
     * rules decide instead.
     */
    override fun main() {
        val receiptCapturedOnLocation = scanPage.metadata.receiptCapturedOnLocation
        val geocoder = Geocoder(context, Locale.getDefault())
        val captureAddresses = mutableListOf<Address>()
        try {
            scanPage.metadata.captureLocation?.let {
                captureAddresses.addAll(geocoder.getFromLocation(it.latitude, it.longitude, 1))
            }
        } catch (e: Exception) {
            // ignore
        }
        val captureAddress = captureAddresses.firstOrNull()
        val captureCountry = captureAddress?.countryCode
        // This shortcut never overrides a locale that is already set. A geocoded "CH" becomes
        // "_CH" and the rules are skipped entirely.
        if (scanPage.metadata.localeCode == null && receiptCapturedOnLocation && captureCountry != null) {
            scanPage.metadata.localeCode = "_$captureCountry"
            completed()
            return
        }
        // Only n-grams that already carry tags are kept, since every rule matches on an existing
        // VAT, postcode, amount or phone tag.
        val documentNGrams = scanPage.structure.ngrams().filter { it.tags.size > 0 }

        // All four rules must run before the country tags are read back from these same n-grams
        // below.
        tagCountriesUsingVatCodeRule(documentNGrams)
        tagCountriesUsingZipCodeRule(documentNGrams)
        tagCountriesUsingAmountRule(documentNGrams)
        tagCountriesUsingTelephoneRule(documentNGrams)

        // This is the highest probability among all country tags, or null when there are none.
        val maxProbability = documentNGrams
            .flatMap { it.tags }
            .filter { it.payload.payloadType == ScanPayloadType.country }
            .sortedByDescending { it.probability }
            .firstOrNull()
            ?.probability
        // Only tags tied at the maximum are counted. For example, CH 1.0, DE 1.0, CH 1.0 and FR
        // 0.09 leave [CH, DE, CH], so the result is "CH". Sorting is stable and all kept tags
        // share one probability, so a tie between countries goes to the one whose tag comes first
        // in n-gram order.
        val localeCode = if (maxProbability != null) {
            documentNGrams
                .flatMap { it.tags }
                .filter { it.payload.payloadType == ScanPayloadType.country }
                .sortedByDescending { it.probability }
                .filter { it.probability >= maxProbability }
                .map { (it.payload as ScanCountry).countryCode }
                .mode()
        } else {
            null
        }
        if (localeCode != null) {
            scanPage.metadata.localeCode = "_$localeCode"
            completed()
        } else {
            // A dialog is offered only when no locale exists and a session guid is present. paused
            // is set before the dialog is posted, so the step is not treated as finished while the
            // user chooses. The dialog is not cancelable and receives the geocoded country, which
            // may be null.
            if (scanPage.metadata.localeCode == null && !sessionGuid.isNullOrEmpty()) {
                val activity = context as? AppCompatActivity
                paused = true
                activity?.runOnUiThread {
                    val bottomDialog = CountrySelectBottomDialog.newInstance(captureCountry)
                    bottomDialog.isCancelable = false
                    // Showing a dialog on a destroyed fragment manager would throw, so the dialog
                    // is skipped in that case and the step completes with the default "_CH".
                    when ((context as? AppCompatActivity)?.supportFragmentManager?.isDestroyed) {
                        false -> context.let {
                            if (it is AppCompatActivity){
                                bottomDialog.show(it.supportFragmentManager, "ActionBottomDialog")
                            }
                        }
                        else -> {
                            scanPage.metadata.localeCode = "_CH"
                            paused = false
                            completed()
                        }
                    }
                }
            } else {
                // This branch also covers an empty session guid: an existing locale is kept,
                // otherwise "_CH" is used, and the step completes without asking.
                scanPage.metadata.localeCode = scanPage.metadata.localeCode ?: "_CH"
                completed()
            }
        }
    }
}
