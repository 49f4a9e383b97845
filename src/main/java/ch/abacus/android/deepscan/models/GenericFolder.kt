/*
 * Holds a folder's id, node id and name, any of which may be null.
 */
package ch.abacus.android.deepscan.models

data class GenericFolder(val id:String?,
                         val nodeId:String?,
                         val name:String?)
