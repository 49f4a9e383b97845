/*
 * Holds a user's names, email, id, initials, hue and two box fields.
 */
package ch.abacus.android.deepscan.models

/**
 * Every field is nullable except mainBox, which must always be given a non-null value.
 */
data class Me(val firstName:String?,
              val lastName:String?,
              val displayName:String?,
              val email:String?,
              val userId:String?,
              val initials:String?,
              val hue:Int?,
              val mainDeepBox:String?,
              val mainBox:String)
