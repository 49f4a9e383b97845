/*
 * Keeps a directed graph over a fixed list of elements as a square matrix. The cell at the
 * source's row and the destination's column holds that edge's label, or null for no edge. Methods
 * taking elements find positions with indexOf, so each element must be in the list, and equal
 * duplicates resolve to the first. removeEdge takes raw positions instead. addEdge fills cells,
 * performTransitiveReduction and enforceLinearity clear them in place, and rootNodes and children
 * read them.
 */
package ch.abacus.docscan.model.structure

class RelationshipDigraph<Element, Relationship>(
        elements: List<Element>
) {
    var elements: List<Element>
    var relationMatrix: MutableList<MutableList<Relationship?>>

    init {
        this.elements = elements
        // Starts as an n by n grid of nulls, with a separate row list for each element.
        relationMatrix = ArrayList((0 until elements.size).map { ArrayList((0 until elements.size).map { null as Relationship? }) })
    }

    fun rootNodes (relationship: Relationship?): List<Element> {
        val roots = ArrayList<Element>()
        for (i in 0 until elements.size) {
            var isRoot = true
            for (j in 0 until elements.size) {
                // An element is a root only if no row holds this label in its column.
                if (relationMatrix[j][i] == relationship) {
                    isRoot = false
                }
            }
            if (isRoot) {
                roots.add(elements[i])
            }
        }
        return roots
    }

    private fun index(node: Element): Int {
        return elements.indexOf(node)
    }

    fun children(node: Element, relations: List<Relationship>): List<Element> {
        val children = ArrayList<Element>()
        val i = elements.indexOf(node)
        // Scans the node's row, so results follow the order of elements.
        for (j in 0 until elements.size) {
            val maybeRel = relationMatrix[i][j]
            if ((maybeRel != null) && (relations.contains(maybeRel))) {
                children.add(elements[j])
            }
        }
        return children
    }

    fun addEdge(src: Element, dst: Element, relationship: Relationship?) {
        val i = elements.indexOf(src)
        val j = elements.indexOf(dst)
        // A second call for the same pair overwrites the label, and passing null clears the edge.
        relationMatrix[i][j] = relationship
    }

    fun edge(src: Element, dst: Element): Relationship? {
        val i = elements.indexOf(src)
        val j = elements.indexOf(dst)
        return relationMatrix[i][j]
    }

    fun removeEdge(src: Int, dst: Int) {
        relationMatrix[src][dst] = null
    }

    fun performTransitiveReduction (relation: Relationship?) {
        for (i in 0 until elements.size) {
            for (j in 0 until elements.size) {
                if (i != j && relationMatrix[i][j] == relation) {
                    // Example: with a→b, b→c and a→c all labelled, at i=b and j=c row a has a→b,
                    // so a→c is cleared whatever its label.
                    for (k in 0 until elements.size) {
                        if (relationMatrix[k][i] == relation) {
                            removeEdge(k, j)
                        }
                    }
                }
            }
        }
    }

    // edgeQuality picks the one child whose edge is kept; all other outgoing edges are removed
    fun enforceLinearity(relations: List<Relationship>, edgeQuality: (Element, List<Element>) -> Element) {
        for (i in 0 until elements.size) {
            val element = elements[i]
            val children = children(element, relations)
            if (children.size > 1) {
                val highestQuality = edgeQuality(element, children)
                // Clears every cell of this row except the chosen child's, including edges whose
                // label is not in relations.
                for (j in 0 until elements.size) {
                    if (elements[j] != highestQuality) {
                        removeEdge(i, j)
                    }
                }
            }
        }
    }
}
