/*
 * Exposes one shared RstringRegex pattern holder through a companion property.
 */
package ch.abacus.docscan.util

@Suppress("PrivatePropertyName")
class Rstring {
  companion object {
    val regex = RstringRegex()
  }
}
