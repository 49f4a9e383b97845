/*
 * Models a detected contact or address as a ScanTagPayload of type contact. The primary
 * constructor sets only the payload identity fields. All address details live in mutable nullable
 * properties that start as null. The secondary constructor fills those properties in one call;
 * category is not among its parameters and stays unknown until assigned.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

class ScanContact (

    override val matchedText: kotlin.String = "",
    override val payloadType: ScanPayloadType = ScanPayloadType.contact,
    override val guid:     kotlin.String    = UUID.randomUUID().toString()

) : ScanTagPayload {

    /**
     * Calls the primary constructor first, which gives guid a fresh random UUID and runs the
     * property defaults, then copies each argument, nulls included, onto the same-named property.
     */
    constructor( contactName: kotlin.String?,
                 tradingName: kotlin.String?,
                 companyName: kotlin.String?,
                 department: kotlin.String?,
                 street: kotlin.String?,
                 streetNumber: kotlin.String?,
                 subLocality: kotlin.String?,
                 city: kotlin.String?,
                 subAdministrativeArea: kotlin.String?,
                 state: kotlin.String?,
                 postalCode: kotlin.String?,
                 country: kotlin.String?,
                 isoCountryCode: kotlin.String?):this(){
        this.contactName = contactName
        this.tradingName = tradingName
        this.companyName = companyName
        this.department = department
        this.street = street
        this.streetNumber = streetNumber
        this.subLocality = subLocality
        this.city = city
        this.subAdministrativeArea = subAdministrativeArea
        this.state = state
        this.postalCode = postalCode
        this.country = country
        this.isoCountryCode = isoCountryCode
    }

    /**
     * Defaults to unknown rather than null, so the property is never null.
     */
    var category : Category = Category.unknown
    var contactName: kotlin.String? = null
    var tradingName: kotlin.String? = null
    var companyName: kotlin.String? = null
    var department: kotlin.String? = null
    var street: kotlin.String? = null
    var streetNumber: kotlin.String? = null
    var subLocality: kotlin.String? = null
    var city : kotlin.String? = null
    var subAdministrativeArea: kotlin.String? = null
    var state: kotlin.String? = null
    var postalCode: kotlin.String? = null
    var country: kotlin.String? = null
    var isoCountryCode: kotlin.String? = null


    enum class Category(val rawValue: kotlin.String){
        individual("individual"),
        company("company"),
        bank("bank"),
        unknown("unknown")
        ;
        companion object {
            /**
             * Case-sensitive match on rawValue; an unlisted string such as "person" yields null,
             * not unknown.
             */
            operator fun invoke(rawValue: kotlin.String) = Category.values().firstOrNull { it.rawValue == rawValue }
        }
    }


}
