/*
 * Lists the payload kinds a scan value can have, each raw string matching its constant's name.
 */
package ch.abacus.docscan.model.structure

enum class ScanPayloadType (val rawValue: String) {
    date("date"),
    time("time"),
    areaAddress("areaAddress"),
    keyword("keyword"),
    amount("amount"),
    phoneNumber("phoneNumber"),
    creditCardNumber("creditCardNumber"),
    streetAddress("streetAddress"),
    vatCode("vatCode"),
    country("country"),
    percentage("percentage"),
    taxAmount("taxAmount"),
    contact("contact"),
    esr("esr");

    companion object {
        /**
         * ScanPayloadType("esr") returns esr, and an unknown string returns null where valueOf
         * would throw.
         */
        operator fun invoke(rawValue: String) = ScanPayloadType.values().firstOrNull { it.rawValue == rawValue }
    }
}
