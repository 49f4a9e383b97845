/*
 * Three text size classes, each with a raw string and a fixed pAmountDue weight.
 */
package ch.abacus.docscan.model.structure

enum class ScanTextSize(val rawValue: String) {
    small("small"),
    medium("medium"),
    large("large");

    val pAmountDue: Float
        get() = when (this) {
            small -> 0.17f
            medium -> 0.37f
            large -> 0.69f
        }

    companion object {
        /**
         * Returns null when no rawValue matches exactly.
         */
        operator fun invoke(rawValue: String) = values().find { it.rawValue == rawValue }
    }
}
