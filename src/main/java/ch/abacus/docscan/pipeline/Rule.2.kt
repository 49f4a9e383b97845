package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag

interface Rule {
    fun apply(ngram: ScanNGram,
                ngramTags: MutableList<String>,
                structure: ScanStructure,
                guid: String): List<Pair<String, ScanTag>> {
        throw NotImplementedError()
    }

    /**
     * Wraps the older apply(); the result has a fixed 0.25 probability and the first returned
     * tag's kind as outNode, or "-" when apply returns nothing.
     */
    fun applyWithResult(ruleInput: RuleInput): List<RuleResult> {
        val ngram = ruleInput.ngram
        // Seeded with only the input tag's kind, so apply sees just that tag.
        val ngramTags = mutableListOf(ruleInput.tag.kind.toString())
        val structure = ruleInput.structure
        val guid = ruleInput.guid

        val apply = apply(ngram, ngramTags, structure, guid)
        val ruleResult = RuleResult(
            probability = 0.25F,
            graphText = "UNKNOWN: ${javaClass.simpleName}",
            inNode = ruleInput.tag.kind.toString(),
            outNode = "${apply.firstOrNull()?.second?.kind ?: "-"}"
        )

        return listOf(ruleResult)
    }
}
