/*
 * Mutable holder for resolved VAT registration details of an organisation, with a nested address;
 * every field is optional and starts as null.
 */
package ch.abacus.docscan.shallowdb

class SDResolvedVatInfo (
    var vatNumber: String? = null,
    var regNumber:String? = null,
    var orgName:String? = null,
    var orgLegalName:String? = null,
    var legalFormCode:String? = null,
    var legalForm:String? = null,
    var address: SDResolvedAddress? = null)
