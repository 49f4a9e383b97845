package ch.abacus.android.deepscan.database.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id 0 with autoGenerate tells Room to assign a new key on insert.
 */
@Entity(tableName = "deepbox_accounts")
class DeepboxAccount(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,

    val userId: String? = null,

    var username: String = "",

    var userInitials: String? = null,

    var email: String? = null,

    /**
     * stage api url
     */
    var apiUrl: String? = null,

    var deepboxNodeId: String = "",

    var deepboxName: String? = null,

    /**
     * Box will be a deepboxaccount with a NodeId
     */
    var boxNodeId: String? = null,

    /**
     * ex.: DeepBox
     */
    var boxName: String? = null,

    /**
     * OAuth token
     */
    var accessToken: String? = null,

    /**
     * OAuth refresh token
     */
    var refreshToken: String? = null,

    /**
     * active or inactive
     */
    var isActive: Boolean? = null,

    /**
     * DeepBoxMainfragment will show grid layout when this boolean is at the value false
     */
    var dashboardModeList: Boolean? = true,

    /**
     * Here is the Id for the Hsv value stored to set the background color for the specific account
     */
    var backgroundHSV: Int? = 0,
)
