/*
 * Holds a QR code's raw text and its text lines, both empty after construction, with enums that
 * name fields by number.
 */
package ch.abacus.docscan.model.structure

class ScanQRCode {

    var rawText: String
    var lines: List<String>

    /**
     * Constants are numbered 0 to 31 with no gaps in declaration order, so each rawValue equals
     * its ordinal.
     */
    @Suppress("unused")
    enum class QRField (val rawValue: Int) {
        qrType(0),
        version(1),
        coding(2),
        iban(3),
        creditorAddressType(4),
        creditorName(5),
        creditorAddressStreet(6),
        creditorAddressBuildingNumber(7),
        creditorAddressPostalCode(8),
        creditorAddressTown(9),
        creditorAddressCountry(10),
        unusedA1(11),
        unusedA2(12),
        unusedA3(13),
        unusedA4(14),
        unusedA5(15),
        unusedA6(16),
        unusedA7(17),
        amount(18),
        currency(19),
        debtorAddressType(20),
        debtorName(21),
        debtorAddressStreet(22),
        debtorAddressBuildingNumber(23),
        debtorAddressPostalCode(24),
        debtorAddressTown(25),
        debtorAddressCountry(26),
        referenceType(27),
        reference(28),
        unstructuredMessage(29),
        trailer(30),
        billInformation(31);

        companion object {
            /**
             * Returns null for any number outside 0 to 31.
             */
            operator fun invoke(rawValue: Int) = QRField.values().firstOrNull { it.rawValue == rawValue }
        }
    }

    /**
     * These codes are grouped by tens and are not contiguous: 10, 11, 20, 30 to 33 and 40.
     */
    @Suppress("unused")
    enum class BillInfoField (val rawValue: Int) {
        voucherNumber(10),
        voucherDate(11),
        customerReference(20),
        vatNumber(30),
        vatDate(31),
        vatDetails(32),
        vatImportTax(33),
        conditions(40);

        companion object {
            /**
             * Any other code, such as 12, yields null.
             */
            operator fun invoke(rawValue: Int) = BillInfoField.values().firstOrNull { it.rawValue == rawValue }
        }
    }

    constructor() {
        // Starts empty rather than null, so readers need no null checks.
        rawText = ""
        lines = emptyList()
    }


    companion object {

    }

}
