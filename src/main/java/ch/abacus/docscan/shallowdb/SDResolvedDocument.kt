/*
 * Holds an analysed document's resolved fields, all optional except id. json serializes the whole
 * object with Gson, which omits null fields by default.
 */
package ch.abacus.docscan.shallowdb

import com.google.gson.Gson
import java.util.Date

class SDResolvedDocument (var id: String, var type: SDDocumentType? = null, var invoiceCurrency: String? = null,
                          var invoiceDate: Date? = null, var amountInvoiced: String? = null, var amountPaid: String? = null,
                          var amountTip: String? = null, var vatAmount: SDResolvedVatAmount? = null, var vendor: SDResolvedVendor? = null) {

    fun json(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
