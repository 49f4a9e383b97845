/*
 * Holds one record's reference values: a required guid and index, optional text fields, an
 * optional CGPoint perimeter, and nested date and time parts. Every property is a var, so any
 * holder of the instance can change it. GTDate and GTTime keep their parts as plain integers and
 * build zero-padded text only when stringRepresentation is called.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGPoint

/**
 * GroundTruth data class. Stores all attributes
 */
data class GroundTruth(var guid: String,
                       var grade: String? = null,
                       var dataset: String? = null,
                       var venueType: String? = null,
                       var imagePath: String? = null,
                       var name: String? = null,
                       var streetAddress: String? = null,
                       var streetNo: String? = null,
                       var postCode: String? = null,
                       var areaAddress: String? = null,
                       var country: String? = null,
                       var amount: String? = null,
                       var mmc: String? = null,
                       var cardSuffix: String? = null,
                       var date: GTDate? = null,
                       var time: GTTime? = null,
                       var index: Int,
                       var perimeter: List<CGPoint>? = null,
                       var sReducedVatAmount: String? = null,
                       var reducedVatAmount: String? = null,
                       var regularVatAmount: String? = null) {

    /**
     * Date data class
     */
    data class GTDate(var year: Int, var month: Int, var day: Int) {

        /**
         * String representation of the Date
         *
         * @return String
         */
        fun stringRepresentation(): String {
            // Only month and day are padded to two digits, so year 5, month 3, day 7 gives
            // "5-03-07". Nothing checks the ranges, so a month of 13 prints as "13".
            return "%d-%02d-%02d".format(this.year, this.month, this.day)
        }
    }

    /**
     * Time data class
     */
    data class GTTime(var hours: Int, var minutes: Int) {

        /**
         * String representation of the Time
         *
         * @return String
         */
        fun stringRepresentation(): String {
            // Hours 9 and minutes 5 give "09:05". %02d sets only a minimum width, so a value of
            // 123 prints all three digits.
            return "%02d:%02d".format(this.hours, this.minutes)
        }
    }
}
