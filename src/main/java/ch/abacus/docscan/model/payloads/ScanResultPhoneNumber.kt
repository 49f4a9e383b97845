/*
 * Carries a phone number found in scanned text as a tagged payload, with an optional formatted
 * form and country.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

class ScanResultPhoneNumber(
    override val guid: String = UUID.randomUUID().toString(),
    override val payloadType: ScanPayloadType = ScanPayloadType.phoneNumber,
    override val matchedText: String,
    val number: String,
    val formattedNumber : String? = null,
    val country: String?
    ): ScanTagPayload {

    val category: Category = Category.work

    enum class Category(val rawValue: String) {
        work("work"),
        mobile("mobile"),
        fax("fax")
        ;

        companion object {
            /**
             * Finds the category whose rawValue equals the string, so Category("fax") gives fax,
             * while any other text, including "Fax" in different case, gives null.
             */
            operator fun invoke(rawValue: String): Category? {
                return values().firstOrNull { it.rawValue == rawValue }
            }
        }
    }

    companion object {

    }
}
