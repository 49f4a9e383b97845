/*
 * The three states a Resource can report.
 */
package ch.abacus.android.deepscan.network

enum class Status {
    SUCCESS, ERROR, LOADING
}
