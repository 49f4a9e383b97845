/*
 * Connects DeepBox screens to DeepBoxRepository, and wraps every network result in a Resource that
 * moves from loading to success or error. For move, rename, delete and share, a public method
 * posts its arguments into a private MutableLiveData. A switchMap turns that value into a new
 * liveData coroutine on Dispatchers.IO, which the screen observes. Uploads run through
 * uploadFileToNodes, which rewrites the same LocalDeepBoxFile through insertFile at each stage, so
 * its stored row shows the current step, progress and error. offlineFileUploadTries is shared by
 * networkStateChanged and uploadFileToNodes and stops automatic uploads after ten failures.
 */
package ch.abacus.android.deepscan.viewmodels

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ch.abacus.android.deepscan.DeepBoxRepository
import ch.abacus.android.deepscan.DeepScanApplication
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.configs.DeepBoxConfig
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.docscanner.DocScanner
import ch.abacus.android.deepscan.models.DeepBoxTag
import ch.abacus.android.deepscan.models.Node
import ch.abacus.android.deepscan.models.NodeMove
import ch.abacus.android.deepscan.models.NodeUpdate
import ch.abacus.android.deepscan.models.Tuple
import ch.abacus.android.deepscan.network.ProgressEmittingRequestBody
import ch.abacus.android.deepscan.network.Resource
import ch.abacus.android.deepscan.settings.SettingsRepository
import ch.abacus.android.deepscan.utils.AbaLog
import ch.abacus.android.deepscan.utils.AbaNetworkHelper
import ch.abacus.android.deepscan.views.Theme
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Response

/**
 * The repositories arrive through the constructor, while KoinComponent lets the networkHelper
 * field below be resolved with inject().
 */
class DeepBoxViewModel(
    internal val deepBoxRepository: DeepBoxRepository,
    private val settingsRepository: SettingsRepository,
    application: DeepScanApplication
) :
    AndroidViewModel(application), KoinComponent {

    /**
     * Resolved lazily from Koin on first use, which happens inside cancelRunningUploads or
     * uploadFileToNodes.
     */
    private val networkHelper: AbaNetworkHelper by inject()
    /**
     * Raised by each offline or failed attempt in uploadFileToNodes; once it reaches 10,
     * networkStateChanged starts no more uploads.
     */
    var offlineFileUploadTries: Int = 0

    /**
     * deleteNode reads this at request time, so it must already be set to TRASH before a delete
     * from the trash view is posted.
     */
    var selectedListType: DeepBoxConfig.ListType = DeepBoxConfig.ListType.FILES
    var deepBoxNodeId: String = ""
    var boxNodeId: String = ""
    var nodeId: String = ""
    var userName: String = ""

    val docScanner = DocScanner(getApplication())

    /**
     * Reads and writes go straight to settingsRepository.theme; a new value takes effect only
     * after applyTheme is called.
     */
    var theme: Theme by settingsRepository::theme

    /**
     * Built from repository flows that are collected only while something observes the LiveData,
     * so rows written by insertFile appear here automatically.
     */
    var uploadedFiles: LiveData<List<LocalDeepBoxFile>> =
        deepBoxRepository.allUploadedFiles.asLiveData()
    val allAccounts: LiveData<List<DeepboxAccount>> = deepBoxRepository.allAccounts.asLiveData()

    /**
     * Trigger inputs for the switchMap pipelines below; each value posted to one starts a new
     * request.
     */
    private val deleteNodeLiveData = MutableLiveData<String>()
    private val shareLinkLiveData = MutableLiveData<String>()
    private val fileUploadedLiveData = MutableLiveData<Resource<Any>>()
    val fileUploadedObservable: LiveData<Resource<Any>>
        get() = fileUploadedLiveData

    /**
     * Holds (nodeId, parentNodeId); postMoveNode ignores a pair whose nodeId is null.
     */
    private val moveNodeLiveData = MutableLiveData<Pair<String?, String?>>()
    /**
     * Order is (newName, nodeId), which matches renameNode and postRenameNode.
     */
    private val renameNodeLiveData = MutableLiveData<Pair<String, String>>()
    /**
     * switchMap drops the previous source when a new id arrives, so observers only get results
     * from the latest request.
     */
    val shareLinkObservable: LiveData<Resource<String>> =
        shareLinkLiveData.switchMap { createFileShareLink(it) }

    val moveNodeObservable: LiveData<Resource<Response<Unit>>> =
        moveNodeLiveData.switchMap { (s1, s2) -> postMoveNode(s1, s2) }

    val deleteNodeObservable: LiveData<Resource<Response<Unit>>> =
        deleteNodeLiveData.switchMap { deleteNode(it) }

    val renameNodeObservable: LiveData<Resource<Response<Unit>>> =
        renameNodeLiveData.switchMap { (s1, s2) -> postRenameNode(s1, s2) }

    fun moveNode(nodeId: String?, parentNodeId: String?) {
        // postValue can be called from any thread; if several calls come before the main thread
        // runs, only the last pair starts a move.
        moveNodeLiveData.postValue(Pair(nodeId, parentNodeId))
    }

    fun applyTheme() {
        when (theme) {
            Theme.LIGHT -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

            Theme.DARK -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

            Theme.SYSTEM -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    /**
     * A null id emits an error at once, with no loading state first.
     */
    private fun createFileShareLink(nodeId: String?) = liveData(Dispatchers.IO) {
        if (nodeId == null) {
            emit(Resource.error(data = null, message = "Error occurred"))
            return@liveData
        }
        emit(Resource.loading(data = null))
        try {
            emit(Resource.success(data = deepBoxRepository.createFileShareLink(nodeId)))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    fun deleteNodeClicked(nodeId: String) {
        deleteNodeLiveData.postValue(nodeId)
    }

    /**
     * Launched in viewModelScope, so the write is cancelled if the ViewModel is cleared before it
     * runs.
     */
    fun updateAccount(account: DeepboxAccount) = viewModelScope.launch {
        deepBoxRepository.updateAccount(account)
    }

    /**
     * A null id is passed on as is, and createFileShareLink turns it into an error Resource.
     */
    fun getShareLink(nodeId: String?) = shareLinkLiveData.postValue(nodeId)

    fun renameNode(folderName: String, nodeId: String) {
        renameNodeLiveData.postValue(Pair(folderName, nodeId))
    }

    fun deleteFile(localDeepBoxFile: LocalDeepBoxFile) = viewModelScope.launch {
        deepBoxRepository.deleteFile(localDeepBoxFile)
    }

    private fun postRenameNode(newName: String, nodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(data = null))
        try {
            val response = deepBoxRepository.updateNode(nodeId, NodeUpdate(newName))
            // A non-2xx Retrofit response becomes an exception, so it ends in the error branch
            // with the HTTP status message.
            if (!response.isSuccessful) {
                throw Exception(response.message())
            }
            emit(Resource.success(data = response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    private fun deleteNode(nodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(data = null))
        try {
            // The second argument is true only while the trash list is selected.
            val response =
                deepBoxRepository.deleteNode(nodeId, selectedListType == DeepBoxConfig.ListType.TRASH)
            if (!response.isSuccessful) {
                throw Exception(response.message())
            }
            emit(Resource.success(data = response))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    /**
     * Does nothing without a network. Otherwise every row for the account still marked as
     * uploading is set to a cancelled network failure and saved again.
     */
    suspend fun cancelRunningUploads(accountId: Long) {
        if (!networkHelper.isNetworkAvailable()) {
            return
        }
        deepBoxRepository
            .getAllOfflineFilesWithoutFlow(accountId)
            .filter { localDeepBoxFile -> localDeepBoxFile.currentlyUploading == true }
            .forEach { localDeepBoxFile ->
                localDeepBoxFile.failedDueToNetworkIssue = true
                localDeepBoxFile.currentlyUploading = false
                localDeepBoxFile.errorMessage = "Upload canceled"
                insertFile(localDeepBoxFile)
            }
    }

    fun networkStateChanged(online: Boolean, accountId: Long, startImmediately: Boolean = false) {
        // Being offline or having ten failed tries skips the launch; the tries counter is not
        // reset here.
        if (!online || offlineFileUploadTries >= 10) {
            AbaLog.println("not online, ignoring updating offline files")
            return
        }
        // uploadOfflineFiles runs in viewModelScope, so it stops when the ViewModel is cleared.
        viewModelScope.launch { uploadOfflineFiles(startImmediately, accountId) }
    }

    internal fun createFileBody(
        file: File,
        mimeType: String?,
        boxesIdsSize: Int,
        localDeepBoxFile: LocalDeepBoxFile
    ): ProgressEmittingRequestBody =
        ProgressEmittingRequestBody(mimeType, file, object : ProgressEmittingRequestBody.Callback {
            override fun onProgressUpdate(percentage: Int, currentCallNumber: Int) {
                // Splits 100% evenly across the boxes with integer division, so boxesIdsSize must
                // be positive. With 2 boxes, step is 50, and 40% of the second call gives
                // 40*50/100 + 1*50 = 70.
                val step = 100 / boxesIdsSize
                val progress = percentage * step / 100 + (currentCallNumber - 1) * step

                if (progress > 100) return

                // A stored progress of null counts as 0, so the first value of 5 or more is saved;
                // smaller increments are skipped to limit database writes.
                if (progress - (localDeepBoxFile.uploadProgress
                        ?: 0) >= 5 || progress == 100
                ) { // only store progress in steps of at least 5%
                    localDeepBoxFile.uploadProgress = progress
                    insertFile(localDeepBoxFile)
                }
            }

            override fun onError() {
            }

            override fun onFinish() {
                // file uploaded
            }
        })

    /**
     * Reads the policy of the child named "queue" and copies its canAddChildren onto the "files"
     * node. If there is no "files" child, success is emitted with null data.
     */
    fun getFilesNode(boxNodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(data = null))
        try {
            val data = deepBoxRepository.getNodes(boxNodeId)
            val canAddChildren =
                data.nodes?.find { it?.name == "queue" }?.policy?.canAddChildren
            val node = data.nodes?.find { it?.name == "files" }
            node?.isQueueEnabled = canAddChildren
            emit(Resource.success(data = node))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    fun getInboxFiles(deepBoxNodeId: String, boxNodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(data = null))
        try {
            emit(
                Resource.success(
                    data = deepBoxRepository.getQueueContent(
                        deepBoxNodeId,
                        boxNodeId
                    )
                )
            )
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    fun getNodes(nodeId: String) = liveData(Dispatchers.IO) {
        emit(Resource.loading(data = null))
        try {
            emit(Resource.success(data = deepBoxRepository.getNodes(nodeId)))
        } catch (exception: Exception) {
            emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
        }
    }

    fun shareClicked(node: Node, file: Boolean) {
        if (file) { // only files are shared, not folders
            getShareLink(node.nodeId)
        }
    }

    /**
     * Entries in deepBoxNodesIds, boxNodesIds and the file's boxNodeNames and boxNodeIds are
     * matched by index. fileUploadedLiveData.value is assigned directly, so this must run on the
     * main thread.
     */
    internal suspend fun uploadFileToNodes(
        deepBoxNodesIds: java.util.ArrayList<String>,
        boxNodesIds: java.util.ArrayList<String>,
        boxNames: java.util.ArrayList<String>,
        multipart: MultipartBody.Part,
        docType: Tuple?,
        rawJson: String?,
        tags: ArrayList<DeepBoxTag>?,
        comment: String?,
        localDeepBoxFile: LocalDeepBoxFile
    ) {
        // Saved before the network check so the row shows as uploading at once, even if the
        // offline branch clears the flag right after.
        localDeepBoxFile.currentlyUploading = true
        insertFile(localDeepBoxFile)

        // Offline: the file is marked as a network failure with a manual-queue message, so a later
        // networkStateChanged can retry it.
        if (!networkHelper.isNetworkAvailable()) {
            offlineFileUploadTries++
            fileUploadedLiveData.value =
                Resource.error(
                    data = null,
                    message = null,
                    errorStringId = R.string.feeder_offline_queue_manual
                )
            localDeepBoxFile.failedDueToNetworkIssue = true
            localDeepBoxFile.errorMessage =
                getApplication<DeepScanApplication>().getString(R.string.feeder_offline_queue_manual)
            localDeepBoxFile.currentlyUploading = false
            insertFile(localDeepBoxFile)
            return
        }

        // index is kept outside the loop so the catch block can name the box whose upload threw.
        var nodeId = ""
        var index = 0
        try {
            // the file is uploaded to the nodes one after another
            for (deepBoxNodeId in deepBoxNodesIds.withIndex()) {
                index = deepBoxNodeId.index
                if (localDeepBoxFile.boxNodeNames.size > index && localDeepBoxFile.boxNodeIds.size > index) { // just in case node names would be other length than nodeIds
                    localDeepBoxFile.uploadStep =
                        "Uploading to '${localDeepBoxFile.boxNodeNames[index]}'"
                    insertFile(localDeepBoxFile)

                    val nodes =
                        deepBoxRepository.postFile(
                            deepBoxNodeId.value,
                            boxNodesIds[index],
                            multipart,
                            docType,
                            tags,
                            rawJson,
                            localDeepBoxFile
                        )
                    // An empty response keeps the nodeId from an earlier box, so the comment and
                    // the final result point to the last node that was actually returned.
                    nodeId = nodes.firstOrNull()?.nodeId ?: nodeId
                    // The comment goes to the uploaded node; a failed comment leaves the upload done.
                    comment?.let {
                        runCatching { deepBoxRepository.postNodeComment(nodeId, comment) }
                    }
                }
            }
            // Success is reported only after every box is done, and it carries the last nodeId
            // found, which may still be empty.
            fileUploadedLiveData.value = Resource.success(data = nodeId)
            localDeepBoxFile.nodeId = nodeId
            localDeepBoxFile.uploaded = true
            localDeepBoxFile.currentlyUploading = false
            localDeepBoxFile.errorMessage = ""
            insertFile(localDeepBoxFile)
        } catch (exception: Exception) {
            exception.printStackTrace()
            // If index is past boxNames, the first box name is used instead; for example, a
            // failure at index 2 with two names reports boxNames[0].
            val errorMessage =
                if (index < boxNames.size)
                    "Upload to ${boxNames[index]} failed - ${exception.message}"
                else "Upload to ${boxNames[0]} failed - ${exception.message}"
            fileUploadedLiveData.value = Resource.error(data = null, message = errorMessage)
            offlineFileUploadTries++
            localDeepBoxFile.errorMessage = errorMessage
            // Unlike the offline branch, this marks the file as a server-side failure, which keeps
            // it apart from the network failures set above.
            localDeepBoxFile.failedDueToNetworkIssue = false // we are online but request failed
            localDeepBoxFile.currentlyUploading = false
            insertFile(localDeepBoxFile)
        }
    }

    private fun postMoveNode(nodeId: String?, parentNodeId: String?) =
        liveData(Dispatchers.IO) {
            // A null nodeId ends the block without emitting anything, so observers see no loading
            // or error for it.
            if (nodeId == null) {
                return@liveData
            }
            emit(Resource.loading(data = null))
            try {
                val response = deepBoxRepository.moveNode(nodeId, NodeMove(parentNodeId))
                if (!response.isSuccessful) {
                    throw Exception(response.message())
                }
                emit(Resource.success(data = response))
            } catch (exception: Exception) {
                emit(
                    Resource.error(
                        data = null,
                        message = exception.message ?: "Error occurred"
                    )
                )
            }
        }

    /**
     * Each call starts its own coroutine and returns its Job; a null file launches one that does
     * nothing.
     */
    fun insertFile(localDeepBoxFile: LocalDeepBoxFile?) = viewModelScope.launch {
        localDeepBoxFile?.let { deepBoxRepository.insert(it) }
    }

    /**
     * A standalone comment upload that reports its own progress, unlike the comment posted in
     * uploadFileToNodes, whose failure is ignored.
     */
    fun uploadComment(nodeId: String, comment: String) =
        liveData(Dispatchers.IO) {
            emit(Resource.loading(data = null))
            try {
                emit(Resource.success(data = deepBoxRepository.postNodeComment(nodeId, comment)))
            } catch (exception: Exception) {
                exception.printStackTrace()
                emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
            }
        }
}
