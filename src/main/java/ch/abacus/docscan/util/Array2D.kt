package ch.abacus.docscan.util

data class Array2D(val columns: Int, val rows: Int) {
    // Values stored row by row in a flat list
    var matrix = MutableList<Int>(columns * rows) {0}

    /**
     * Flat index: in a 3x2 array, (column 1, row 1) maps to 3 * 1 + 1 = 4.
     */
    operator fun get(column: Int, row: Int) = matrix[columns * row + column]

    operator fun set(column: Int, row: Int, newValue: Int) {
        matrix[columns * row + column] = newValue
    }
}
