/*
 * Enumerates field roles, each with its raw string, plus a reverse lookup from string to entry.
 */
package ch.abacus.docscan.model.payloads

enum class Role(val rawValue: kotlin.String){

        amountDue("amountDue"),
        country("country"),
        date("date"),
        dateEmitted("dateEmitted"),
        invoicingDate("invoicingDate"),
        time("time"),
        timeEmitted("timeEmitted"),
        normalVatAmount("normalVatAmount"),
        reducedVatAmount("reducedVatAmount"),
        sReducedVatAmount("sReducedVatAmount"),
        emmittingEntity("emmittingEntity")
    ;
        companion object {
            /**
             * Exact, case-sensitive match; Role("AmountDue") returns null, Role("amountDue")
             * returns amountDue.
             */
            operator fun invoke(rawValue: kotlin.String) = Role.values().firstOrNull { it.rawValue == rawValue }
        }

}
