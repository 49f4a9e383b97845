/*
 * Holds one scanned payment code as a ScanTagPayload. The guid defaults to a fresh random UUID
 * string and payloadType defaults to esr, while both check digits and the amount may stay null.
 */
package ch.abacus.documentscanner.model.structure

import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

/** ESR / QR code */

class ScanEsrCode(public override val guid: String = UUID.randomUUID().toString(),
        public override val payloadType: ScanPayloadType = ScanPayloadType.esr,
                  override val matchedText: String,
                  var fullStr: String,
                  var transactionType: TransactionType,
                  var currency: String,
                  var refNum: String,
                  var accNum: String,
                  var refNumCheckDigit: Int? = null,
                  var amountCheckDigit: Int? = null,
                  var amount: String? = null): ScanTagPayload {
    enum class TransactionType(val rawValue: String) {
        credit("credit"),
        debit("debit");

        companion object {
            /**
             * Lets TransactionType("debit") look up a constant by rawValue; the match is exact and
             * case-sensitive, and an unmatched string yields null.
             */
            operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
        }
    }

    companion object { }
}
