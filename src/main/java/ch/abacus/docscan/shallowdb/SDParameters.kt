/*
 * Groups string constants in nested classes, each held in a companion object: VAT and company
 * field names, debug values, zip entry names, and request key and header names and values.
 */
package ch.abacus.docscan.shallowdb

class SDParameters {
    class VAT {
        companion object {
            const val number: String = "number"
        }
    }

    class Companies {
        companion object {
            const val name: String = "name"
            const val address: String = "address"
            const val zip: String = "zip"
            const val city: String = "city"
        }
    }

    class Debug {
        companion object {
            const val system: String = "y"
            const val product: String = "x"
        }
    }

    class Keys {

        companion object {
            /**
             * These strings are both the entry names written by SDDebugInfo.generateZipFile and
             * the keys inputStreamForFile matches on. Changing one renames the archive entry, and
             * both methods pick up the change.
             */
            const val scannerImage: String = "ScannerImage.jpg"
            const val screenshot: String = "Screenshot.jpg"
            const val analyseRequestJSON: String = "AnalyseRequest.json"
            const val analyseResponseJSON: String = "AnalyseResponse.json"
            const val analyseResponseCode: String = "AnalyseResponseCode.txt"
            const val backendJSON: String = "Backend.json"
            const val comment: String = "Comment.txt"
            const val deviceJSON: String = "Device.json"
        }

    }

    class Key {

        companion object {
            const val apiKey: String = "apikey"
            const val xapikey: String = "x-api-key"

            class Headers {
                companion object {
                    const val contentType: String = "Content-Type"
                    /**
                     * Content-Type value for raw binary request bodies.
                     */
                    const val binary: String = "application/octet-stream"
                }

                class X {

                    companion object {
                        /**
                         * Header names for the strings built by SDDebugInfo.getPlatform and
                         * productName.
                         */
                        const val platform: String = "X-Abacus-Info-Platform"
                        const val product: String = "X-Abacus-Info-Product"
                    }
                }
            }
        }
    }
}
