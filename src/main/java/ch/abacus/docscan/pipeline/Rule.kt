/*
 * Scores tags on scan ngrams with composable probability rules and records, beside each score, a
 * Graphviz DOT fragment that shows how the score was reached. Each Rule wraps a function from
 * RuleInput to RuleResult. The companion factories build leaf rules from tag descriptors or
 * neighbouring lines, and the plus and times operators combine rules into max and product nodes.
 * runFunction is where a rule's function is called with the rule's own guid, and a named rule
 * collapses its result into one labelled node. execute walks each tag of each given ngram,
 * optionally lets a callback replace the tag, and stores the score under a role when it beats the
 * stored one.
 */
package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.asAmountString
import ch.abacus.docscan.model.asPossibleStrings
import ch.abacus.docscan.model.lines
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import java.util.UUID
import kotlin.math.max

class Rule(private val name: String? = null, private val function: (input: RuleInput) -> RuleResult) {
    /**
     * Unique per Rule instance. The hyphens are removed so it can serve as a DOT node identifier.
     * It reaches the function as input.guid and names this rule's graph nodes.
     */
    private val guid = "ID_" + UUID.randomUUID().toString().replace("-", "")

    companion object {
        fun tagExists(descriptor: TagDescriptor, ruleProbability: Float): Rule {
            // Takes the highest probability among the ngram's tags that match the descriptor,
            // starting from 0, then scales it. For example, a best match of 0.8 with
            // ruleProbability 0.5 gives 0.4, and no match gives 0.
            return Rule("exists") { input ->
                val (probability, value) = updateMatchProbability(0f, "", descriptor, input.ngram, input.structure)

                RuleResult(ruleProbability * probability, "${descriptor.ruleDescription()} $value ${probability}", input.guid, input.guid)
            }
        }

        fun tagExistsInLines(descriptor: TagDescriptor, lineRange: ClosedRange<Int>, probabilityFunction: (mainTag: ScanTag, filteredTags: List<ScanTag>) -> Float): Rule {
            // Gathers the matching tags from the lines returned for the ngram's line id and the
            // range. Scoring is left to probabilityFunction, which also receives the tag being
            // evaluated.
            return Rule("exists [${lineRange.start},${lineRange.endInclusive}]") { input ->
                val filteredTags = input.structure.lines(input.ngram.lineId, lineRange)
                    .flatMap { it.words }
                    .flatMap { it.ngrams }
                    .flatMap { it.tags }
                    .filter { descriptor.matches(it) }

                val probability = probabilityFunction(input.tag, filteredTags)

                // Only keyword tags add text to the graph label, and the cast expects every
                // keyword tag to carry a ScanKeyword payload.
                val value = filteredTags.filter { it.payloadType == ScanPayloadType.keyword }.joinToString(",") { (it.payload as ScanKeyword).matchedText }

                RuleResult(probability, "${descriptor.ruleDescription()} $probability\n$value", input.guid, input.guid)
            }
        }

        fun tagExistsInLines(descriptor: TagDescriptor, lineSelector: (line: ScanLine) -> List<ScanLine>, probabilityFunction: (mainTag: ScanTag, filteredTags: List<ScanTag>) -> Float): Rule {
            return Rule("exists [selector]") { input ->
                val ngramLine = input.structure.lines(input.ngram.lineId, 0..0).firstOrNull()!!
                val filteredTags = lineSelector(ngramLine)
                    .flatMap { it.words }
                    .flatMap { it.ngrams }
                    .flatMap { it.tags }
                    .filter { descriptor.matches(it) }

                val probability = probabilityFunction(input.tag, filteredTags)

                val value = filteredTags.filter { it.payloadType == ScanPayloadType.keyword }.joinToString(",") { (it.payload as ScanKeyword).matchedText }

                // Unlike the range variant, the graph text here is only the matched keywords,
                // without the descriptor description or the probability.
                RuleResult(probability, value, input.guid, input.guid)
            }
        }

        // Keeps the highest probability among matching tags that exceeds the initial one. The
        // value is replaced only together with a higher match, so with no match both inputs come
        // back unchanged. For example, an initial 0.3 with matching tags at 0.2 and 0.6 gives 0.6
        // and the ngram's first possible string, or "?" if it has none.
        internal fun updateMatchProbability(initialProbability: Float, initialValue: String?, descriptor: TagDescriptor, ngram: ScanNGram, structure: ScanStructure): Pair<Float, String?> {
            var probability = initialProbability
            var value = initialValue

            for (foundTag in ngram.tags) {
                if (descriptor.matches(foundTag) && foundTag.probability > probability) {
                    probability = foundTag.probability

                    value = ngram.asPossibleStrings(structure).firstOrNull() ?: "?"
                }
            }

            return Pair(probability, value)
        }

        // The tag and structure are ignored; the lambda's pair becomes the probability and the
        // graph text.
        fun ngramEvaluate(name: String, evaluate: (ngram: ScanNGram) -> Pair<Float, String>): Rule {
            return Rule(name) { input ->
                val result = evaluate(input.ngram)

                RuleResult(result.first, result.second, input.guid, input.guid)
            }
        }
    }

    operator fun plus(other: Rule): Rule {
        // The combined rule is unnamed, so runFunction returns its result as is. Both operands run
        // on the same input and the larger probability wins, so 0.3 and 0.7 give 0.7. The graph
        // gets an "or" node fanning out to both operands, and both operands' out nodes feed a node
        // labelled with the result.
        return Rule() { input ->
            val output1 = this.runFunction(input.ngram, input.tag, input.structure)
            val output2 = other.runFunction(input.ngram, input.tag, input.structure)
            val probability = max(output1.probability, output2.probability)

            val guid_in = "${guid}_in"
            val guid_out = "${guid}_out"

            val inNode = "${guid_in} [label=\"or\"]\n"
            val outNode = "${guid_out} [label=\"${probability}\"]\n"
            val graph = "${guid_in} -> ${output1.inNode}\n${guid_in} -> ${output2.inNode}\n"
            val out = "${output1.outNode} -> ${guid_out}\n${output2.outNode} -> ${guid_out}\n"

            val harvard_arc = inNode + outNode + graph + out

            RuleResult(probability, output1.graphText + output2.graphText + harvard_arc, guid_in, guid_out)
        }
    }

    operator fun times(other: Rule): Rule {
        // Chains the two operands. The probability is their product, so 0.5 and 0.4 give 0.2. The
        // first operand's out node links to the second's in node on an edge labelled with the
        // first probability, so the chain enters at output1.inNode and leaves at output2.outNode.
        return Rule() { input ->
            val output1 = this.runFunction(input.ngram, input.tag, input.structure)
            val output2 = other.runFunction(input.ngram, input.tag, input.structure)

            val probability = output1.probability * output2.probability

            val graph = "${output1.outNode} -> ${output2.inNode} [label=\" ${output1.probability}\"]\n"

            RuleResult(probability, output1.graphText + output2.graphText + graph, output1.inNode, output2.outNode)
        }
    }

    /**
     * Every rule evaluation passes through here, so the function sees this rule's guid. A named
     * rule folds the inner graph text into its own node label, so its result is a single node with
     * guid at both ends.
     */
    private fun runFunction(ngram: ScanNGram, tag: ScanTag, structure: ScanStructure): RuleResult {
        val result = function(RuleInput(ngram, tag, structure, guid))

        if (name != null) {
            val text = "${guid} [label=\"${name}\\n${result.graphText}\\n${result.probability}\"]\n"

            return RuleResult(result.probability, text, guid, guid)
        }

        return result
    }

    fun execute(ngrams: List<ScanNGram>, structure: ScanStructure, role: Role, update: ((ngram: ScanNGram, tag: ScanTag, probability: Float) -> ScanTag?)? = null) {
        for (ngram in ngrams) {
            val newTags = mutableListOf<ScanTag>()

            // Replacement tags are gathered in newTags and appended only after this loop, so they
            // are not evaluated in this pass.
            for (originalTag in ngram.tags) {
                var tag = originalTag
                val result = runFunction(ngram, tag, structure)

                if (update != null) {
                    // When update returns a tag, that tag is added to the ngram and receives the
                    // role score instead of the original; null keeps the original.
                    val updatedTag = update(ngram, tag, result.probability)

                    if (updatedTag != null) {
                        newTags.add(updatedTag)
                        tag = updatedTag
                    }
                }

                try {
                    if (tag.roles == null) {
                        tag.roles = mutableMapOf()
                    }

                    // A role score only rises. It is written, with a new DOT label, only when it
                    // is strictly greater than the stored score, where a missing score counts as
                    // 0, so a result of 0 never creates an entry.
                    if (result.probability > (tag.roles!![role] ?: 0f)) {
                        tag.roles!![role] = result.probability

                        // Shadows the rule's guid to name the final result node. That node's label
                        // shows the tag's own probability, not the role score.
                        val guid = "${guid}_result"

                        val nodeLabel = "${guid} [label=\"${tag.probability}\"]\n"

                        val graph = "${result.outNode} -> $guid\n"

                        val graNames = "label=\"${ngram.asAmountString(structure)}\"\nlabelloc=\"t\"\n"

                        // Graphviz DOT description of how the probability was derived
                        tag.label = "digraph D {\n${graNames}${result.graphText}${nodeLabel}${graph}}"
                    }
                } catch (e: Error) {
                    var s = e.stackTrace
                    print(s)
                }
            }

            ngram.tags.addAll(newTags)
        }
    }

    fun apply(ngram: ScanNGram,
                ngramTags: MutableList<String>,
                structure: ScanStructure,
                guid: String): List<Pair<String, ScanTag>> {
        throw NotImplementedError()
    }

    /**
     * Wraps the older apply(); the result has a fixed 0.25 probability and the first returned
     * tag's payloadType as outNode, or "-" when apply returns nothing.
     */
    fun applyWithResult(ruleInput: RuleInput): List<RuleResult> {
        val ngram = ruleInput.ngram
        // Seeded with only the input tag's payloadType, so apply sees just that tag.
        val ngramTags = mutableListOf(ruleInput.tag.payloadType.toString())
        val structure = ruleInput.structure
        val guid = ruleInput.guid

        val apply = apply(ngram, ngramTags, structure, guid)
        val ruleResult = RuleResult(
            probability = 0.25F,
            graphText = "UNKNOWN: ${javaClass.simpleName}",
            inNode = ruleInput.tag.payloadType.toString(),
            outNode = "${apply.firstOrNull()?.second?.payloadType ?: "-"}"
        )

        return listOf(ruleResult)
    }
}
