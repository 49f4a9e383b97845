package ch.abacus.docscan.util

/**
 * Weighted directed graph over a fixed node list, kept as an N x N matrix where 0 means no edge;
 * nodes are looked up by indexOf, so with duplicate values only the first is addressed.
 */
class Digraph<T> {

    var nodes: List<T>
    private var adjMatrix: Array<DoubleArray>

    private val N: Int
        get() = nodes.size

    /**
     * N is read from nodes, so the matrix is sized to the list given here; replacing nodes later
     * leaves the matrix at its old size.
     */
    constructor(nodes: List<T>) {
        this.nodes = nodes
        this.adjMatrix = Array(N) { DoubleArray(0) }
        for (i in 0 until N) {
            this.adjMatrix[i] = DoubleArray(N)
            for (j in 0 until N) {
                this.adjMatrix[i][j] = 0.0
            }
        }
    }

    fun indexOf(element: T): Int {
        return nodes.indexOf(element)
    }

    /**
     * An unknown node gives index -1 and so an ArrayIndexOutOfBoundsException.
     */
    fun edge(from: T, to: T): Double {
        val i = nodes.indexOf(from)
        val j = nodes.indexOf(to)
        return adjMatrix[i][j]
    }

    fun addEdge(from: T, to: T, weight: Double = 1.0) {
        val i = nodes.indexOf(from)
        val j = nodes.indexOf(to)
        adjMatrix[i][j] = weight
    }

    fun children(node: T): List<T> {
        val rv = ArrayList<T>()
        val i = indexOf(node)
        for (j in 0 until N) {
            if (adjMatrix[i][j] != 0.0) {
                rv.add(nodes[j])
            }
        }
        return rv
    }


    /*
     * For every edge (i,j), each node k with an edge to i gets an edge to j
     * with the weight of (i,j).  Caller can then just call edge () to determine connectivity
     */
    fun transitiveClosure() {

        // One pass in index order with the loop updating itself, so longer chains may need
        // repeated calls; the copied weight overwrites any existing (k,j) edge.
        for (i in 0 until N) {
            for (j in 0 until N) {
                if (adjMatrix[i][j] > 0) {
                    for (k in 0 until N) {
                        if (adjMatrix[k][i] > 0) {
                            adjMatrix[k][j] = adjMatrix[i][j]
                        }
                    }
                }
            }
        }
    }

    /**
     * Solves the transitive reduction
     * A path may have several edges that skip nodes. This method removes
     * edges until the longest path is a simple (contiguous only) path
     */
    fun transitiveReduction() {
        for (i in 0 until N) {
            for (j in 0 until N) {
                // The self pair is skipped so an edge does not erase itself through a loop.
                if (i == j) continue
                if (adjMatrix[i][j] > 0) {
                    for (k in 0 until N) {
                        if (adjMatrix[k][i] > 0) {
                            adjMatrix[k][j] = 0.0
                        }
                    }
                }
            }
        }
    }

    /*
    * Produce a DAG by choosing higher likely edges where  there are conflict
    * This is done in-place, ie the matrix is modified.  Caller can tie call transitiveReduction()
    * to reduce some edges.
    */
    fun resolveConflicts() {
        for (i in 0 until N) {
            for (j in 0 until N) {
                // Only pairs (i,j) with a negative weight start conflict resolution; on a tie the
                // j-side edge is the one cleared.
                if (adjMatrix[i][j] >= 0) continue

                // this block handles the case where has edge (i,k) and edge (j,k) but
                // they may have conflicing values
                for (k in 0 until N) {
                    if (adjMatrix[j][k] > 0 && adjMatrix[i][k] > 0) {
                        if (adjMatrix[j][k] > adjMatrix[i][k]) {
                            adjMatrix[i][k] = 0.0
                        } else {
                            adjMatrix[j][k] = 0.0
                        }

                    }

                    // this block handles the case where have edge (k,i) and edge (k,j)
                    if (adjMatrix[k][j] > 0 && adjMatrix[k][i] > 0) {
                        if (adjMatrix[k][j] > adjMatrix[k][i]) {
                            adjMatrix[k][i] = 0.0
                        } else {
                            adjMatrix[k][j] = 0.0
                        }
                    }
                }
            }
        }
    }

    /**
     * @return for each row, the column index of its maximum
     */
    fun getMaximaOverCols(): Array<Int> {
        val rv: Array<Int> = Array(N) { 0 }
        for (i in 0 until N) {
            rv[i] = 0
        }
        for (i in 0 until N) {
            for (j in 0 until N) {
                // Strict > keeps the lowest index on ties, and a row with no positive weight
                // points at column 0.
                if (adjMatrix[i][j] > adjMatrix[i][rv[i]]) {
                    rv[i] = j
                }
            }
        }
        return rv
    }


    /**
     * @return for each column, the row index of its maximum
     */
    fun getMaximaOverRows(): Array<Int> {
        val rv: Array<Int> = Array(N) { 0 }
        for (i in 0 until N) {
            rv[i] = 0
        }
        for (i in 0 until N) {
            for (j in 0 until N) {
                if (adjMatrix[i][j] > adjMatrix[rv[j]][j]) {
                    rv[j] = i
                }
            }
        }
        return rv
    }

    /**
     * keeps only the edges (i,j) where j is the strongest child of i
     * and i is the strongest parent of j
     */
    fun convertToPaths() {
        val parent = getMaximaOverRows()
        val child = getMaximaOverCols()

        for (i in nodes.indices) {
            for (j in nodes.indices) {
                // Keeping only mutual-best pairs leaves each node at most one child and one
                // parent, so the result is made of simple paths.
                if (j != child[i] || i != parent[j]) {
                    adjMatrix[i][j] = 0.0
                }
            }
        }
    }


    private fun rootNodes(): List<T> {
        val rv = ArrayList<T>()
        for (j in 0 until N) {
            var root = true
            for (i in 0 until N) {
                if (adjMatrix[i][j] != 0.0) {
                    root = false
                    break
                }
            }
            if (root) {
                rv.add(nodes[j])
            }
        }

        return rv
    }

    /**
     * Recursion follows every positive edge with no visited set, so a node reachable twice is
     * listed twice and a cycle recurses without end.
     */
    fun bfs(root: T): List<T> {
        val rv = ArrayList<T>()
        rv.add(root)
        val index = nodes.indexOf(root)

        for (j in 0 until N) {
            if (adjMatrix[index][j] > 0) {
                rv.addAll(bfs(nodes[j]))
            }
        }
        return rv

    }

    fun connectedComponents(): List<List<T>> {
        val rv = ArrayList<List<T>>()
        // Only nodes with no incoming edge start a component, so a cycle with no entry node is
        // left out.
        for (n in rootNodes()) {
            rv.add(bfs(n))
        }
        return rv
    }

    /*
     * generates a representation of the graph in graphviz dot format.
     * Edges above 0.9 are drawn solid, weaker positive edges dotted.
     */
    fun dot(nodeTitle: (T) -> String): String {
        val sb = StringBuilder()
        sb.append("digraph {\r\n")
        sb.append("rankdir=LR;\r\n")
        sb.append("concentrate=true;\r\n")

        for (i in 0 until N) {
            val n = nodeTitle(nodes[i])
                .replace("\"", "\\\"")
            sb.append(String.format("  %d[label=\"%s\"];\r\n", i, n))
        }

        for (i in 0 until N) {
            for (j in 0 until N) {
                if (adjMatrix[i][j] > 0.9) {
                    sb.append(String.format(" %d  -> %d  [label=\"%.2f\"];\r\n", i, j, adjMatrix[i][j]))
                }
            }
            println()
        }
        for (i in 0 until N) {
            for (j in 0 until N) {
                if (adjMatrix[i][j] > 0 && adjMatrix[i][j] <= 0.9) {
                    sb.append(String.format(" %d  -> %d  [label=\"%.2f\",  style=dotted];\r\n", i, j, adjMatrix[i][j]))
                }
            }
        }
        sb.append("\r\n}")
        return sb.toString()
    }
}
