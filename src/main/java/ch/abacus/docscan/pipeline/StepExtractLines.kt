/*
 * Groups a page's words into text lines. Every ordered pair of words is classed by its boxes.
 * Stacked pairs get edges weighted -1 in a Digraph. Side-by-side pairs get an edge weighted by
 * their adjacency score when it exceeds 0.6. The graph then runs through resolveConflicts,
 * transitiveClosure, transitiveReduction and convertToPaths in that order, and each connected
 * component becomes a ScanLine appended to the page, with lines sorted by frame top.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.homography.midX
import ch.abacus.docscan.homography.midY
import ch.abacus.docscan.model.add
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanWord
import org.koin.core.component.KoinComponent
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sin

class StepExtractLines(scanPage: ScanPage, context: Context, sessionGuid: String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    enum class Relation { Same, None, Above, Below, LeftOf, RightOf }
    data class Interval(val start: Float = 0f, val end: Float = 0f) {
        val length: Float get() = end - start
    }

    fun max(a: Float, b: Float): Float { if (a > b) { return a } else { return b } }
    fun min(a: Float, b: Float): Float { if (a < b) { return a } else { return b } }

    private fun intersectH(a: ScanWord, b: ScanWord): Interval? = min(getIntervalH(a).end, getIntervalH(b).end).let { min -> max(getIntervalH(a).start, getIntervalH(b).start).let { max -> if (max < min) Interval(max, min) else null } }
    /**
     * Vertical gap between the boxes, or null when they overlap or touch, which callers read as 0;
     * y 0–20 and 30–50 give 20–30, length 10.
     */
    private fun separationV(a: ScanWord, b: ScanWord): Interval? = min(getIntervalV(a).end, getIntervalV(b).end).let { min -> max(getIntervalV(a).start, getIntervalV(b).start).let { max -> if (min < max) Interval(min, max) else null } }
    // Words that overlap horizontally and are close vertically are stacked; otherwise words sharing a vertical band are side by side.
    private fun relation(a: ScanWord, b: ScanWord): Relation {
        val l = intersectH(a,b)?.length ?: 0f
        val d = separationV(a, b)?.length ?: 0f
        var r = Relation.None
        // Stacking needs an overlap over 15 and a gap under 15, while side by side needs only a
        // gap under 1; x 0–100, y 0–20 against x 50–150, y 30–50 gives overlap 50 and gap 10, so
        // Above, as b's top has the greater y.
        if (a == b) { r = Relation.Same } else { if (l > 15 && d < 15) { r = Relation.Below; if (getTl(b).y > getTl(a).y) { r = Relation.Above } } else { if (d < 1) { r = Relation.LeftOf; if (getTl(b).x > getTl(a).x) { r = Relation.RightOf } } } }
        return r
    }
    private fun angle(a: ScanWord, b: ScanWord): Float = atan2(getCenter(a).y - getCenter(b).y, getCenter(a).x - getCenter(b).x).let { sin(it) - a.angle_offset }
    /**
     * For b level to the right, the direction between centres is near ±π with a sine near 0, so
     * with a zero angle_offset the score is near 1; it passes main's 0.6 cut only while sine and
     * offset differ by less than 0.4.
     */
    private fun adjacency(a: ScanWord, b: ScanWord): Float = if (relation(a, b) == Relation.RightOf) (1 - abs(angle(a, b))) else 0f

    private fun getTl(a: ScanWord): ch.abacus.documentscanner.model.structure.CGPoint { return a.frame.origin }
    private fun getBr(a: ScanWord): ch.abacus.documentscanner.model.structure.CGPoint { return ch.abacus.documentscanner.model.structure.CGPoint(a.frame.origin.x + a.frame.size.width, a.frame.origin.y + a.frame.size.height) }
    private fun getIntervalH(a: ScanWord): Interval { return Interval(start = getTl(a).x, end = getBr(a).x) }
    private fun getIntervalV(a: ScanWord): Interval { return Interval(start = getTl(a).y, end = getBr(a).y) }

    fun getCenter(a: ScanWord): ch.abacus.documentscanner.model.structure.CGPoint {
        return ch.abacus.documentscanner.model.structure.CGPoint(x = a.frame.midX, y = a.frame.midY)
    }
    override fun main() {
        super.main()
        // Sorting by bottom edge fixes the order in which words enter the graph and are paired.
        scanPage.structure.words.sortBy { w -> getBr(w).y }

        val g = ch.abacus.docscan.util.Digraph(scanPage.structure.words)
        scanPage.structure.words.forEach { w1 -> scanPage.structure.words.forEach { w2 ->
            when (relation(w1,w2)) {
                Relation.Above, Relation.Below -> { g.addEdge(w1, w2, -1.0) }
                // Only RightOf gives a non-zero score, so each side-by-side pair adds at most one
                // edge, from the word with the smaller left x.
                Relation.LeftOf, Relation.RightOf -> { val a = adjacency(w1,w2); if (a > 0.6 ) { g.addEdge(w1, w2, a.toDouble()) } }
                else -> { } }
        } }

        g.resolveConflicts()
        g.transitiveClosure()
        g.transitiveReduction()
        g.convertToPaths()

        g.connectedComponents().forEach { l -> val line = ScanLine(); line.frame = ch.abacus.documentscanner.model.structure.CGRect.nil; l.forEach { line.add(it) }; scanPage.structure.lines.add(line) }
        scanPage.structure.lines.sortBy { l -> l.frame.origin.y }
        completed()
    }
}
