/*
 * Immutable pair of nullable id and name strings.
 */
package ch.abacus.android.deepscan.models

data class Tuple(val id: String?, val name: String?)
