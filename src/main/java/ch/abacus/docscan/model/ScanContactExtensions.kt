/*
 * Builds a contact from the text lines that precede a postal code: it classifies each line, fills
 * street, company, person and department fields, then sets a category from the company name or the
 * fields found.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.ml.TextClassification
import ch.abacus.docscan.ml.TextClassification.TextClass
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.ScanContact
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanLine

fun ScanContact(plz: Plz, precedingLines: List<ScanLine>): ScanContact {
    val contact = ScanContact(
    )
    val textClassification = TextClassification()
    // Reversing the lines visits those nearest the postal code first, so lines A, B, C are read as
    // C, B, A.
    precedingLines.map {
        it.words.joinToString(" ") { it.text }
    }.reversed().forEach {
        when (textClassification.classify().element) {
            TextClass.street -> {
                // The first street found wins and farther lines are ignored.
                contact.street = contact.street ?: it
            }
            TextClass.company -> {
                // A farther company line is put in front, so "AG" then "Muster" gives "Muster AG".
                contact.companyName = contact.companyName?.let { text -> "$it $text" } ?: it
            }
            TextClass.person -> {
                contact.contactName = contact.contactName ?: it
            }
            TextClass.department -> {
                contact.department = contact.department ?: it
            }
            TextClass.bank -> {
                // This replaces any company name gathered so far.
                contact.companyName = it
                contact.category = ScanContact.Category.bank
            }
            else -> {
                // Just ignore it
            }
        }
    }

    // Check if either contact or company is known
    val companyParts = contact.companyName?.split(" ") ?: emptyList()
    // Only whole space-separated words match, so "Banking" does not count as "Bank".
    if (companyParts.contains("UBS") || companyParts.contains("Bank") || companyParts.contains("Credit")) {
        contact.category = ScanContact.Category.bank
    } else {
        // A company name outranks a person name, and a category already set to bank is kept.
        if (contact.companyName != null && contact.category == ScanContact.Category.unknown) {
            contact.category = ScanContact.Category.company
        } else if (contact.contactName != null && contact.category == ScanContact.Category.unknown) {
            contact.category = ScanContact.Category.individual
        }
    }

    return contact
}

fun ScanContact.description(): String {
    return ""
}

fun ScanContact.matches(other: ScanTagPayload): Boolean {
    return false
}
