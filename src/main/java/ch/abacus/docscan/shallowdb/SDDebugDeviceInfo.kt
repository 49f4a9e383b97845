/*
 * Holds debug details about the device and locale. The product name and platform are read from
 * SDDebugInfo with the given context at construction, and the context itself is not kept. Every
 * other field starts null or as an empty map for callers to fill.
 */
package ch.abacus.docscan.shallowdb

import android.content.Context

class SDDebugDeviceInfo(context: Context) {
    var productName = SDDebugInfo.productName(context)
    var productPlatform = SDDebugInfo.getPlatform()
    var deviceName: String? = null
    var freeDiskSpace: String? = null
    var usedMemory: String? = null
    var localeLanguageCode: String? = null
    var localeCurrencyCode: String? = null
    var localeDecimalSeparator: String? = null
    var localeThousandSeparator: String? = null

    // Environment
    var environments: Map<String, String> = mapOf()

    // Authorisations
    var authorisations: Map<String, String> = mapOf()
    var batteryState: String? = null
    var batteryLevel: Int? = null

}
