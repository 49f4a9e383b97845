package ch.abacus.docscan.model

import ch.abacus.docscan.ml.TextClassification
import ch.abacus.docscan.ml.TextClassification.TextClass
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.ScanContact
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanLine

fun ScanContact(plz: Plz, precedingLines: List<ScanLine>): ScanContact {
    val this_ = ScanContact(
    )
    val textClassification = TextClassification()
    // Lines are turned into text and walked from the one nearest the postal code upwards, so the
    // closest match for each field is seen first.
    precedingLines.map {
        it.words.joinToString(" ") { it.text }
    }.reversed().forEach {
        when (textClassification.classify().element) {
            TextClass.street -> {
                // The first street found, which is the one nearest the postal code, is kept and
                // later ones are ignored.
                this_.street = this_.street ?: it
            }
            TextClass.company -> {
                // Each earlier line is put in front, so the name keeps document order: "Foo AG"
                // above "Holding" gives "Foo AG Holding".
                this_.companyName = this_.companyName?.let { text -> "$it $text" } ?: it
            }
            TextClass.person -> {
                this_.contactName = this_.contactName ?: it
            }
            TextClass.department -> {
                this_.department = this_.department ?: it
            }
            TextClass.bank -> {
                // A bank line replaces any company name gathered so far and sets the category.
                this_.companyName = it
                this_.category = ScanContact.Category.bank
            }
            else -> {
                // Just ignore it
            }
        }
    }

    // Check if either contact or company is known
    val companyParts = this_.companyName?.split(" ") ?: emptyList()
    // Matching is on whole space-separated words, so "Banking" does not count.
    if (companyParts.contains("UBS") || companyParts.contains("Bank") || companyParts.contains("Credit")) {
        this_.category = ScanContact.Category.bank
    } else {
        // Company wins over individual when both are known, and a category that is already set is
        // left as it is.
        if (this_.companyName != null && this_.category == ScanContact.Category.unknown) {
            this_.category = ScanContact.Category.company
        } else if (this_.contactName != null && this_.category == ScanContact.Category.unknown) {
            this_.category = ScanContact.Category.individual
        }
    }

    return this_
}

fun ScanContact.description(): String {
    return ""
}

fun ScanContact.matches(other: ScanTagPayload): Boolean {
    return false
}
