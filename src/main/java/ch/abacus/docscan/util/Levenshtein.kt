package ch.abacus.docscan.util

import kotlin.math.min

fun min3(a: Int, b: Int, c: Int): Int {
    // Taking c in both halves still yields the minimum of all three.
    return min(min(a,  c), min(b, c))
}

/**
 * Using this version of Levenshtein, transposing two chars is not possible.
 * You would have to remove one char, and insert the other at a later position to achieve the same
 */
fun levenshtein(sourceString: String, targetString: String): Int {
    val fromArray = sourceString.toCharArray()
    val toArray = targetString.toCharArray()

    val (fromCount, toCount) = Pair(fromArray.count(), toArray.count())

    // Row 0 and column 0 hold the cost of building a prefix from nothing; e.g. "kitten" to
    // "sitting" ends at 3.
    var matrix = Array2D(fromCount + 1, toCount + 1)

    for(i in 1 .. fromCount) matrix[i, 0] = i
    for(j in 1 .. toCount) matrix[0, j] = j

    (1 .. fromCount).forEach { i ->
        (1 .. toCount).forEach { j ->
            if (fromArray[i - 1] == toArray[j - 1])
                // Equal characters carry the diagonal cost over unchanged, so matching letters
                // cost nothing.
                matrix[i, j] = matrix[i - 1, j - 1] // no operation
            else {
                matrix[i, j] = min3(
                    matrix[i - 1, j] + 1,   // a deletion
                    matrix[i, j - 1] + 1,   // an insertion
                    matrix[i - 1, j - 1] + 1// a substitution
                )
            }
        }
    }

    return matrix[fromArray.count(), toArray.count()]
}

fun String.getLevenshtein(target: String) = levenshtein(this, target)
