/*
 * Mutable holder for a resolved vendor: name, address, phone and URL, category labels in four
 * languages, and two VAT records, one for the vendor itself and one in vatInfoParent. Every field
 * defaults to null.
 */
package ch.abacus.docscan.shallowdb

class SDResolvedVendor(
    var name: String? = null,
    var address: SDResolvedAddress? = null,
    var vatInfo: SDResolvedVatInfo? = null,
    var vatInfoParent: SDResolvedVatInfo? = null,
    var url: String? = null,
    var phoneNumber:String? = null,
    var categoryEnglish: String? = null,
    var categoryGerman: String?= null,
    var categoryFrench: String?= null,
    var categoryItalian: String?= null,
    var mcc: String?= null,
    var mcg: String?= null,
    var tcc: String?= null,
    var gcid: String?= null,
    var placeID: String?= null
)
