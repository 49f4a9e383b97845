/*
 * Wraps DeepBox repository calls as LiveData of Resource states for the UI. Almost every request
 * runs in a liveData builder on Dispatchers.IO, emitting loading first and then success, or an
 * error carrying the exception message. Three private trigger LiveData feed switchMap observables:
 * getShareLink, setNodeId and fetchDeepBoxesAndBoxes post a value, and the matching observable
 * starts a fresh request, which runs only while that observable is observed. Uploads walk parallel
 * lists of DeepBox ids, box ids and box names, and only start after a connectivity check.
 */
package ch.abacus.android.deepscan.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import ch.abacus.android.deepscan.DeepBoxRepository
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.models.Comment
import ch.abacus.android.deepscan.models.CommentData
import ch.abacus.android.deepscan.models.ContentData
import ch.abacus.android.deepscan.models.DeepBoxTag
import ch.abacus.android.deepscan.models.ShareData
import ch.abacus.android.deepscan.models.Tuple
import ch.abacus.android.deepscan.network.Resource
import ch.abacus.android.deepscan.utils.AbaNetworkHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import retrofit2.Response

class DeepBoxInfoViewModel(private val deepBoxRepository: DeepBoxRepository) :
	ViewModel(), KoinComponent {

	/**
	 * Resolved lazily through Koin, so the helper is looked up on first use in uploadFileToNodes.
	 */
	private val networkHelper: AbaNetworkHelper by inject()

	val allAccounts: LiveData<List<DeepboxAccount>> =
		deepBoxRepository.allAccounts.asLiveData()

	private val sharesToNodeLiveData = MutableLiveData<String>()
	private val shareLinkLiveData = MutableLiveData<String>()
	/**
	 * Carries no data; every posted Unit makes deepBoxesObservable run a new fetch.
	 */
	private val deepBoxes = MutableLiveData<Unit>()

	/**
	 * A null id is still posted, and createFileShareLink turns it into an error without calling
	 * the repository.
	 */
	fun getShareLink(nodeId: String?) {
		shareLinkLiveData.postValue(nodeId)
	}

	val shareLinkObservable: LiveData<Resource<String>> =
		shareLinkLiveData.switchMap { nodeId ->
			createFileShareLink(nodeId)
		}

	/**
	 * Each call builds a new LiveData, so every caller gets its own request.
	 */
	fun getRootList(deepBoxNodeId: String, boxNodeId: String): LiveData<Resource<ContentData?>?> =
		liveData(Dispatchers.IO) {
			emit(Resource.loading(null))

			try {

				val listOfBoxes = deepBoxRepository.fetchBoxes(deepBoxNodeId)
				// The box is matched against boxNodeId among the DeepBox's boxes.
				val box = listOfBoxes.boxes?.firstOrNull { it.boxNodeId == boxNodeId }
				// True only when the box is found and its policy explicitly says false; a missing
				// box or a null policy falls through to listing files.
				val canNotListFiles = box?.boxPolicy?.canListFilesRoot == false
				if (canNotListFiles) {
					emit(
						Resource.error(data = null, message = "You are not allowed to see this content")
					)
				}else {
					val fileContent = deepBoxRepository.getFilesContent(deepBoxNodeId, boxNodeId)
					emit(
						Resource.success(data = fileContent)
					)
				}

			} catch (exception: Exception) {
				// Covers failures from both fetchBoxes and getFilesContent, after loading has
				// already been emitted.
				emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
			}
		}

	private fun createFileShareLink(nodeId: String?): LiveData<Resource<String>> =
		liveData(Dispatchers.IO) {
			// Checked before loading, so a null id yields a single error with no loading state.
			if (nodeId == null) {
				emit(
					Resource.error(
						data = null, message = "Error occurred"
					)
				)
			} else {
				emit(Resource.loading(null))
				try {
					val fileContent = deepBoxRepository.createFileShareLink(nodeId)
					emit(
						Resource.success(
							data = fileContent
						)
					)

				} catch (exception: Exception) {
					exception.printStackTrace()
					emit(
						Resource.error(
							data = null, message = exception.message ?: "Error occurred"
						)
					)
				}
			}
		}

	fun downloadThumbnail(nodeId: String): LiveData<Resource<ResponseBody>> =
		liveData(Dispatchers.IO) {
			emit(Resource.loading(null))
			try {
				val thumbnailUrl = deepBoxRepository.getThumbnailUrl(nodeId)
				// The repository result is passed on as the ResponseBody data.
				emit(Resource.success(data = thumbnailUrl))
			} catch (exception: Exception) {
				exception.printStackTrace()
				emit(
					Resource.error(
						data = null, exception.message ?: "Error occurred"
					)
				)
			}
		}

	/**
	 * boxNodesIds and boxNames are read by the position in deepBoxNodesIds, so all three lists
	 * must share order and length.
	 */
	fun uploadFileToNodes(
		deepBoxNodesIds: ArrayList<String>,
		boxNodesIds: ArrayList<String>,
		boxNames: ArrayList<String>,
		multipart: MultipartBody.Part,
		docType: Tuple?,
		rawJson: String?,
		tags: ArrayList<DeepBoxTag>,
		comment: String?,
		localDeepBoxFile: LocalDeepBoxFile

	): LiveData<Resource<String>> = liveData(Dispatchers.IO) {

		if(networkHelper.isNetworkAvailable()) {
			// Holds the current position so the catch block can name the box whose upload failed.
			var i = 0
			var nodeIdUploadedTo = ""
			try {
				// loop through the selected boxes

				for ((index, deepBoxNodeId) in deepBoxNodesIds.withIndex()) {
					i = index // index used in case of error
					// The loading data is the position as text, e.g. "0", then "1", so the UI can
					// show progress per box.
					emit(Resource.loading(i.toString()))
					val result = deepBoxRepository.postFile(deepBoxNodeId, boxNodesIds[i], multipart, docType, tags, rawJson, localDeepBoxFile).firstOrNull()
					// Keeps the previous id when postFile returns an empty list or a null nodeId;
					// the comment below is posted to this id.
					nodeIdUploadedTo = result?.nodeId ?: nodeIdUploadedTo

					if (comment != null) {
						// Posted directly; a failed comment leaves the upload done.
						runCatching { deepBoxRepository.postNodeComment(nodeIdUploadedTo, comment) }
					}

				}
				// Emitted once after all boxes; with three boxes the data is the node id from the
				// third upload, or the last non-null one.
				emit(Resource.success(data = nodeIdUploadedTo))
			} catch (exception: Exception) {
				exception.printStackTrace()
				emit(
					Resource.error(
						null, message = "Upload to ${boxNames[i]} failed - ${exception.message}"
					)
				)
			}

		}
		else{
			// Offline, nothing is uploaded and the error carries a string resource id instead of a
			// message.
			emit(Resource.error(null, message = null, errorStringId = R.string.feeder_offline_queue_manual))
		}
	}


	fun fetchDeepBoxesAndBoxes() {
		deepBoxes.postValue(Unit)
	}

	private fun fetchDeepBoxesIncludingBoxes(): LiveData<Resource<Any?>> =
		liveData(Dispatchers.IO) {
			emit(Resource.loading(null))

			try {
				// Boxes are then fetched one DeepBox at a time, one request each; DeepBoxes with a
				// null id keep their boxes unchanged.
				val listOfDeepBoxes = deepBoxRepository.getDeepBoxes();
				listOfDeepBoxes.deepBoxes?.forEach {
					val id = it.deepBoxNodeId
					if (id != null) {
						// A null boxes list throws here, and the catch turns the whole fetch into
						// an error.
						it.boxes = ArrayList(deepBoxRepository.fetchBoxes(id).boxes!!)
					}
				}
				// Typed as Any?, so observers must cast the data back to the DeepBox list.
				emit(Resource.success(data = listOfDeepBoxes))

			} catch (exception: Exception) {
				exception.printStackTrace()
				emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
			}
		}

	val deepBoxesObservable: LiveData<Resource<Any?>> =
		deepBoxes.switchMap {
			fetchDeepBoxesIncludingBoxes()
		}

	fun getDocTypes(): LiveData<Resource<ArrayList<Tuple>?>> =
		liveData(Dispatchers.IO) {
			emit(Resource.loading(null))

			try {
				val listOfDocTypes = deepBoxRepository.getDocumentTypes()
				emit(Resource.success(data = listOfDocTypes))
			} catch (exception: Exception) {
				exception.printStackTrace()
				emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
			}
		}

	private fun getSharesToNode(nodeId: String): LiveData<Resource<ShareData>> =
		liveData(Dispatchers.IO) {
			emit(Resource.loading(null))

			try {
				val listOfShares = deepBoxRepository.getSharesToNode(nodeId)
				emit(Resource.success(data = listOfShares))
			} catch (exception: Exception) {
				exception.printStackTrace()
				emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
			}
		}

	val sharesToNodeObservable: LiveData<Resource<ShareData>> =
		sharesToNodeLiveData.switchMap {
			getSharesToNode(it)
		}

	/**
	 * Returns the created Comment as the success data.
	 */
	fun uploadComment(nodeId: String, comment: String): LiveData<Resource<Comment?>> =
		liveData(Dispatchers.IO) {
			emit(Resource.loading(null))
			try {
				val result = deepBoxRepository.postNodeComment(nodeId, comment)
				emit(Resource.success(result))

			} catch (exception: Exception) {
				exception.printStackTrace()
				emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
			}

		}

	fun updateComment(
		nodeId: String,
		commentId: String,
		comment: String
	): LiveData<Resource<Response<Unit>>> = liveData(Dispatchers.IO) {
		emit(Resource.loading(null))
		try {
			// The repository takes the comment text first, unlike the node-then-comment order of
			// this method's parameters.
			val result = deepBoxRepository.updateNodeComment(comment, nodeId, commentId)
			emit(Resource.success(result))

		} catch (exception: Exception) {
			exception.printStackTrace()
			emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
		}

	}

	fun deleteComment(nodeId: String, commentId: String): LiveData<Resource<Response<Unit>>> =
		liveData(Dispatchers.IO) {
			emit(Resource.loading(null))
			try {
				val result = deepBoxRepository.deleteNodeComment(nodeId, commentId)
				emit(Resource.success(result))

			} catch (exception: Exception) {
				exception.printStackTrace()
				emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
			}

		}

	/**
	 * The LiveData type is inferred from what getNodeComments returns.
	 */
	fun getComments(nodeId: String) = liveData(Dispatchers.IO) {

		emit(Resource.loading(null))
		try {
			val result = deepBoxRepository.getNodeComments(nodeId)
			emit(Resource.success(result))

		} catch (exception: Exception) {
			exception.printStackTrace()
			emit(Resource.error(data = null, message = exception.message ?: "Error occurred"))
		}
	}

	fun setNodeId(nodeId: String?) {
		// A null id is ignored, so sharesToNodeObservable keeps its last result.
		if (nodeId != null)
			sharesToNodeLiveData.postValue(nodeId)
	}

	/**
	 * Runs in viewModelScope, so the insert is cancelled if the ViewModel is cleared; a null file
	 * does nothing.
	 */
	fun insertFile(localDeepBoxFile: LocalDeepBoxFile?) = viewModelScope.launch {
		if (localDeepBoxFile != null) {
			deepBoxRepository.insert(localDeepBoxFile)

		}
	}

	fun getAllFilesToId(id: Long) = liveData(Dispatchers.IO) {
		// Emits only success, with no loading state and no catch around the repository call.
		emit(Resource.success(deepBoxRepository.getFilesToId(id)))
	}
}
