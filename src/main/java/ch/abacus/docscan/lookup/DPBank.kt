/*
 * Mutable holder for the bank details Gson reads from the lookup response, with every field
 * nullable because any may be missing.
 */
package ch.abacus.docscan.lookup

class DPBank {
    var bankName: String? = null
    var domicile: String? = null
    var iban: String? = null
    var swift: String? = null
    var postalAddress: String? = null
    var postCode: String? = null
    var city: String? = null
    var bankID: String? = null
    var shortTerm: String? = null

    /**
     * Builds display lines in order: the name, then the domicile if non-empty, then the postcode
     * joined with the city (e.g. "8000 Zürich"). The city appears alone when the postcode is null.
     * The postcode is checked only for null, not for emptiness.
     */
    fun details(): List<String> {
        val details = arrayListOf<String>()
        this.bankName?.let { details.add(it) }
        if (this.domicile.isNullOrEmpty().not()) {
            this.domicile?.let { details.add(it) }
        }
        this.postCode?.let {
            details.add(if (this.city.isNullOrEmpty()) it else "$it ${this.city}")
        } ?: run {
            if (this.city.isNullOrEmpty().not()) {
                this.city?.let {
                    details.add(it)
                }
            }
        }

        return details
    }
}
