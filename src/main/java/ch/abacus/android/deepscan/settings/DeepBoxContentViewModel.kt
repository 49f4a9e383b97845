/*
 * Turns node-id requests into observable Resource results for sharing or downloading DeepBox
 * files. Callers post an id into one of two private triggers, and switchMap maps each id to a new
 * liveData coroutine on Dispatchers.IO that calls the repository and emits the outcome. Work
 * starts only while shareLinkObservable or downloadFileObservable has an active observer.
 */
package ch.abacus.android.deepscan.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import ch.abacus.android.deepscan.DeepBoxRepository
import ch.abacus.android.deepscan.network.Resource

import kotlinx.coroutines.Dispatchers

import okhttp3.ResponseBody

class DeepBoxContentViewModel constructor(
    private val deepBoxRepository: DeepBoxRepository,
) : ViewModel() {

    private val shareLinkLiveData = MutableLiveData<String>()
    private val downloadFileLiveData = MutableLiveData<String>()
    val fileCannotBePreviewedLiveData = MutableLiveData<Unit>()

    /**
     * A new id replaces the previous inner LiveData, so observers see only the latest request's
     * results.
     */
    val shareLinkObservable: LiveData<Resource<String>> = shareLinkLiveData.switchMap {
        createFileShareLink(it)
    }

    val downloadFileObservable: LiveData<Resource<ResponseBody>> =
        downloadFileLiveData.switchMap {
            downloadFile(it)
        }

    fun getShareLink(nodeId: String?) {
        // postValue keeps only the last value if several ids are posted before the main thread
        // handles them.
        shareLinkLiveData.postValue(nodeId)
    }

    private fun createFileShareLink(nodeId: String?) = liveData(Dispatchers.IO) {
        if (nodeId == null) {
            // A null id emits this error without a preceding loading state.
            emit(Resource.error(null, "Error occurred"))
            return@liveData
        }

        emit(Resource.loading(null))
        try {
            val shareLink = deepBoxRepository.createFileShareLink(nodeId)
            emit(Resource.success(shareLink))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(Resource.error(null, e.message ?: "Error occurred"))
        }
    }

    /**
     * No loading state is emitted here, so observers see only success or error.
     */
    private fun downloadFile(nodeId: String) = liveData(Dispatchers.IO) {
        try {
            val responseBody = deepBoxRepository.getFileDownload(nodeId)
            emit(Resource.success(responseBody))
        } catch (e: Exception) {
            e.printStackTrace()
            emit(Resource.error(null, e.message ?: "Error occurred"))
        }
    }

    // Only images and PDFs can be previewed; anything else is reported as not previewable.
    fun setNodeId(nodeId: String, mimeType: String?) {
        // Substring matching lets "image/png" and "application/pdf" through, while a null mime
        // type goes to the not-previewable branch.
        if (mimeType?.contains("image") == true || mimeType?.contains("pdf") == true)
            downloadFileLiveData.postValue(nodeId)
        else
            fileCannotBePreviewedLiveData.postValue(Unit)
    }

    fun downloadFileButtonClicked(nodeId: String) {
        // The mime-type check is skipped, so any file type is downloaded.
        downloadFileLiveData.postValue(nodeId)
    }

}
