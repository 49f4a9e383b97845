/*
 * Holds an id, a name in German, French and English, and folder and subfolder strings, all
 * nullable.
 */
package ch.abacus.android.deepscan.models

data class LocalDocType (val id:String?,
                         val nameGerman:String?,
                         val nameFrench:String?,
                         val nameEnglish:String?,
                         val folder:String?,
                         val subFolder:String?)
