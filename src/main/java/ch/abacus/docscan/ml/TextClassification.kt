/*
 * Pairs text categories with a likelihood; classify takes no input and always returns company with
 * likelihood 1.0.
 */
package ch.abacus.docscan.ml

class TextClassification {
    fun classify(): Classification<TextClass> {
        return Classification(TextClass.company, 1.0f)
    }

    enum class TextClass(val rawValue: String) {
        area("area"), bank("bank"), company("company"), department("department"), person("person"), other("other"), street("street"), title("title");

        companion object {

            /**
             * TextClass("bank") returns bank; an unknown raw value returns null.
             */
            operator fun invoke(rawValue: String) = values().find { it.rawValue == rawValue }
        }
    }
}
