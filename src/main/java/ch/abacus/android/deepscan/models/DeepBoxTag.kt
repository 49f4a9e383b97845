package ch.abacus.android.deepscan.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Plain class, not data class, so equality is by reference and no copy or equals from fields is
 * generated.
 */
@Entity(tableName = "deepbox_tag")
class DeepBoxTag(
  @PrimaryKey(autoGenerate = true)
  var id: Long = 0,
  val privateTag: Boolean,
  var title: String,
  var colorCodeSelected: Int,
  // When Box Tags are created
  val boxId: String? = null,
  // When Deep Box Tags are created
  val deepboxId: String? = null,
  // Tag Key in the Server
  val key: String? = null,
  val colorBg: String? = null,
  val colorFg: String? = null
)
