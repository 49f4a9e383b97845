/*
 * Immutable longitude and latitude pair stored in scan page metadata.
 */
package ch.abacus.docscan.model.metadata

class CaptureLocation(val longitude: Double, val latitude: Double) {
}
