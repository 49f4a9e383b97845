/*
 * Declares an empty class with no members or behaviour.
 */
package ch.abacus.docscan.util

class ACPaymentDocument
