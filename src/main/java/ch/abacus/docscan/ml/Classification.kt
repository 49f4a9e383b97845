/*
 * Pairs an element of any type with a read-only Float likelihood.
 */
package ch.abacus.docscan.ml

class Classification<T>(element: T, likelihood: Float) {
    val element: T
    val likelihood: Float

    init {
        this.element = element
        this.likelihood = likelihood
    }
}
