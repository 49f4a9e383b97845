/*
 * Holds shared constants: string keys, a default offset, network timeouts and the kinds of list
 * the app can show.
 */
package ch.abacus.android.deepscan.configs

object DeepBoxConfig {
    const val DEEP_BOX_EXTRA_URI = "uri"
    const val DEEP_BOX_EXTRA_NEW = "deepBoxExtraNew"
    const val DEEP_BOX_DEFAULT_OFFSET = 50

    const val DEEP_BOX_ACCOUNT_ID = "deepBoxAccountId"
    const val BOX_NODE_ID = "boxNodeId"
    const val DEEP_BOX_NODE_ID = "deepBoxNodeId"
    const val DEEP_BOX_SESSION_ID = "session_id"
    const val DEEP_BOX_FILE = "file"
    const val DEEP_BOX_FOLDER = "folder"
    const val NODE_ID = "nodeId"
    const val HEADER_TITLE = "title"
    const val HEADER_USERNAME = "headerTextUsername"
    const val HEADER_BOXNAME = "headerTextBoxname"
    const val HEADER_INITIALS = "headeInitials"

    /**
     * Long values; if read as milliseconds, connect waits 30 s and write and read 60 s.
     */
    const val DEEP_BOX_NETWORK_CALL_TIMEOUT_CONNECT = 30_000L
    const val DEEP_BOX_NETWORK_CALL_TIMEOUT_WRITE = 60_000L
    const val DEEP_BOX_NETWORK_CALL_TIMEOUT_READ = 60_000L


    /**
     * Each case is a singleton object, so a when over ListType can be exhaustive without an else
     * branch.
     */
    sealed class ListType {
        object FILES : ListType()
        object SHARED : ListType()
        object TRASH : ListType()
        object OFFLINE : ListType()
        object QUEUE : ListType()
    }
}
