package ch.abacus.android.deepscan.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id 0 with autoGenerate tells Room to assign a new key on insert.
 */
@Entity(tableName = "deepbox_account")
class DeepboxAccount(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,

    @ColumnInfo(name = "user_id")
    val userId: String? = null,

    var username: String = "",

    @ColumnInfo(name = "user_initials")
    var userInitials: String? = null,

    var email: String? = null,

    /**
     * stage api url
     */
    @ColumnInfo(name = "api_url")
    var apiUrl: String? = null,

    @ColumnInfo(name = "deepbox_node_id")
    var deepboxNodeId: String = "",

    @ColumnInfo(name = "deepbox_name")
    var deepboxName: String? = null,

    /**
     * Box will be a deepboxaccount with a NodeId
     */
    @ColumnInfo(name = "box_node_id")
    var boxNodeId: String? = null,

    /**
     * ex.: DeepBox
     */
    @ColumnInfo(name = "box_name")
    var boxName: String? = null,

    /**
     * OAuth token
     */
    @ColumnInfo(name = "access_token")
    var accessToken: String? = null,

    /**
     * OAuth refresh token
     */
    @ColumnInfo(name = "refresh_token")
    var refreshToken: String? = null,

    /**
     * active or inactive
     */
    @ColumnInfo(name = "is_active")
    var isActive: Boolean? = null,

    /**
     * DeepBoxMainfragment will show grid layout when this boolean is at the value false
     */
    @ColumnInfo(name = "dashboard_mode_list")
    var dashboardModeList: Boolean? = true,

    /**
     * Here is the Id for the Hsv value stored to set the background color for the specific account
     */
    @ColumnInfo(name = "user_background_hsv")
    var backgroundHSV: Int? = 0,
)
