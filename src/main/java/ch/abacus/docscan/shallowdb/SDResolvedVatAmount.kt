/*
 * Holds up to three VAT rate and amount pairs as optional strings.
 */
package ch.abacus.docscan.shallowdb

class SDResolvedVatAmount(var rate1: String? = null, var amount1: String? = null, var rate2: String? = null, var amount2: String? = null,
                          var rate3: String? = null, var amount3: String? = null)
