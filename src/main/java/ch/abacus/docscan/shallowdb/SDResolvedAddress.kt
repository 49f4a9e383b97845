package ch.abacus.docscan.shallowdb

/**
 * Address as resolved by the server; the keys follow SDParameters.Companies, every field may be
 * absent.
 */
class SDResolvedAddress(
    var address: String? = null,
    var zip: String? = null,
    var city: String? = null,
    var country: String? = null)
