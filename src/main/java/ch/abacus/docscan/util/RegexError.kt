package ch.abacus.docscan.util

/**
 * Each entry wraps one Error instance, and invoke compares with ==, which for Error is identity,
 * so only that exact instance maps back.
 */
enum class RegexError(val rawValue: Error) {
    error(Error());

    companion object {
        // Looks up the entry whose raw value is the given error, or null if there is none
        operator fun invoke(rawValue: Error): RegexError? = values().firstOrNull { it.rawValue == rawValue }
    }
}
