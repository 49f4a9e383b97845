/*
 * Immutable pair of optional transfer reference and transfer URL.
 */
package ch.abacus.android.deepscan.models

data class TransferResponse(val transferRef: String?, val transferUrl: String?)
