/*
 * Bundles a document type with three optional dates, kept as plain strings rather than parsed
 * dates.
 */
package ch.abacus.android.deepscan.models

data class DocumentAttributes(val documentType:String?,
                              val docDate:String?=null,
                              val validTo:String?=null,
                              val reminderDate:String?=null)
