/*
 * Pairs an optional value with a Status, an optional message and an optional string resource id;
 * the factories fill in the status.
 */
package ch.abacus.android.deepscan.network

import ch.abacus.android.deepscan.network.Status.ERROR
import ch.abacus.android.deepscan.network.Status.LOADING
import ch.abacus.android.deepscan.network.Status.SUCCESS

data class Resource<out T>(
    val status: Status,
    val data: T?,
    val message : String?,
    val errorStringId : Int? = null
) {

    companion object {
        fun <T> success(data: T?): Resource<T> {
            return Resource(SUCCESS, data, null)
        }

        /**
         * Only error takes a message or string id; success and loading leave both null.
         */
        fun <T> error(data: T?, message: String?, errorStringId : Int? = null): Resource<T> {
            return Resource(ERROR, data, message, errorStringId)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(LOADING, data, null)
        }
    }

}
