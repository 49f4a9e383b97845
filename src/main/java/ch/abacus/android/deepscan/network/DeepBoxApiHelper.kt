/*
 * Gives callers named suspend functions for the DeepBox endpoints of a DeepBoxClient passed in
 * through the constructor, such as one built by ApiClientDeepBox.getClient. Most methods forward
 * their arguments unchanged and return the client's result. No method catches anything, so
 * whatever the client throws reaches the caller. Only the upload methods do work of their own:
 * they serialise document attributes and tag ids to JSON request bodies with Gson and choose which
 * endpoint receives the file.
 */
package ch.abacus.android.deepscan.network

import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.models.Box
import ch.abacus.android.deepscan.models.BoxData
import ch.abacus.android.deepscan.models.BoxUpdate
import ch.abacus.android.deepscan.models.Comment
import ch.abacus.android.deepscan.models.CommentData
import ch.abacus.android.deepscan.models.ContentData
import ch.abacus.android.deepscan.models.DeepBoxData
import ch.abacus.android.deepscan.models.DeepBoxTag
import ch.abacus.android.deepscan.models.DocumentAttributes
import ch.abacus.android.deepscan.models.ListTagsResult
import ch.abacus.android.deepscan.models.Node
import ch.abacus.android.deepscan.models.NodeInfo
import ch.abacus.android.deepscan.models.NodeMove
import ch.abacus.android.deepscan.models.NodePost
import ch.abacus.android.deepscan.models.NodeUpdate
import ch.abacus.android.deepscan.models.Path
import ch.abacus.android.deepscan.models.SearchData
import ch.abacus.android.deepscan.models.Share
import ch.abacus.android.deepscan.models.ShareAdd
import ch.abacus.android.deepscan.models.ShareData
import ch.abacus.android.deepscan.models.Tuple

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import retrofit2.Response

class DeepBoxApiHelper(private val apiClient: DeepBoxClient) {

    /**
     * The id of a returned Tuple is what postFile and postFilesToNode later send as the document
     * type.
     */
    suspend fun getDocumentTypes(): ArrayList<Tuple> {
        return apiClient.getDocumentTypes()
    }

    suspend fun fetchDeepBoxes(): DeepBoxData {
        return apiClient.getDeepBoxData()
    }

    suspend fun fetchBoxes(deepBoxNodeId: String): BoxData {
        return apiClient.getDeepBoxesToDeepBoxNodeId(deepBoxNodeId)
    }

    suspend fun getNodes(nodeId: String): ContentData {
        return apiClient.getNodeToNodeId(nodeId)
    }

    suspend fun getFilesContent(deepBoxNodeId: String, boxNodeId: String): ContentData {
        return apiClient.getFilesToDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId)
    }

    suspend fun getNodeInfo(nodeId: String): NodeInfo {
        return apiClient.getNodeInfo(nodeId)
    }

    suspend fun getFileDownload(nodeId: String): ResponseBody {
        return apiClient.getFileDownload(nodeId)
    }

    suspend fun getThumbnailUrl(nodeId: String): ResponseBody {
        return apiClient.getThumbnailUrl(nodeId)
    }

    suspend fun getTrashContent(
        deepBoxNodeId: String,
        boxNodeId: String
    ): ContentData {
        return apiClient.getTrashToDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId)
    }

    suspend fun getQueueContent(
        deepBoxNodeId: String,
        boxNodeId: String
    ): ContentData {
        return apiClient.getQueueToDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId)
    }

    suspend fun getSharesContent(
        deepBoxNodeId: String,
        boxNodeId: String
    ): ShareData {
        return apiClient.getSharesToDeepBoxNodeIdAndBoxNodeId(deepBoxNodeId, boxNodeId)
    }

    /**
     * Forwards the folder names together with a NodePost built from null and returns the nodes the
     * client reports.
     */
    suspend fun createNewFolder(
        deepBoxNodeId: String,
        boxNodeId: String,
        folders: ArrayList<String>
    ): ArrayList<Node> {
        return apiClient.postFilesToDeepBoxNodeIdAndBoxNodeId(
            deepBoxNodeId,
            boxNodeId,
            folders,
            NodePost(null)
        )
    }

    suspend fun createNewFolderInNode(
        deepBoxNodeId: String,
        boxNodeId: String,
        nodeId: String,
        folders: ArrayList<String>
    ): ArrayList<Node> {
        return apiClient.createNewFolderInNode(
            deepBoxNodeId,
            boxNodeId,
            nodeId,
            folders,
            NodePost(null)
        )
    }

    /**
     * offset is passed through unchanged; the helper keeps no paging state between calls.
     */
    suspend fun getFilesSubContent(
        deepBoxNodeId: String,
        boxNodeId: String,
        nodeId: String,
        offset: Int
    ): ContentData {
        return apiClient.getFilesToDeepBoxNodeIdAndBoxNodeIdAndNodeId(
            deepBoxNodeId,
            boxNodeId,
            nodeId,
            offset
        )
    }

    suspend fun getTrashSubContent(
        deepBoxNodeId: String,
        boxNodeId: String,
        nodeId: String,
        offset: Int
    ): ContentData {
        return apiClient.getSingleTrashToDeepBoxNodeIdAndBoxNodeId(
            deepBoxNodeId,
            boxNodeId,
            nodeId,
            offset
        )
    }

    suspend fun createNewBox(
        deepBoxNodeId: String,
        folderName: String
    ): Box {
        return apiClient.postBoxToDeepBoxNodeId(deepBoxNodeId, folderName)
    }

    /**
     * The helper takes boxNodeId first but the client takes deepBoxNodeId first, so the two are
     * swapped here. Keep that in mind when changing either signature. The new name is wrapped in a
     * BoxUpdate.
     */
    suspend fun renameBox(boxNodeId: String, deepBoxNodeId: String, newName: String): Response<Unit> {
        return apiClient.updateBoxOfDeepBoxNodeIdAndBoxNodeId(
            deepBoxNodeId,
            boxNodeId,
            BoxUpdate(newName)
        )
    }

    suspend fun getNodeComments(nodeId: String): CommentData {
        return apiClient.getComments(nodeId)
    }

    /**
     * The client takes the comment text before the node id, the reverse of this method's order.
     */
    suspend fun postNodeComment(nodeId: String, comments: String): Comment {
        return apiClient.postComment(comments, nodeId)
    }

    suspend fun updateNodeComment(
        comment: String,
        nodeId: String,
        commentId: String
    ): Response<Unit> {
        return apiClient.updateComment(comment, nodeId, commentId)
    }

    suspend fun deleteNodeComment(nodeId: String, commentId: String): Response<Unit> {
        return apiClient.deleteComment(nodeId, commentId)
    }

    /**
     * Whatever the client returns is discarded, so callers cannot inspect the response here.
     */
    suspend fun deleteBox(deepBoxNodeId: String, boxNodeId: String) {
        apiClient.deleteBox(deepBoxNodeId, boxNodeId)
    }

    suspend fun deleteNode(nodeId: String, purge: Boolean): Response<Unit> {
        return apiClient.deleteNode(nodeId, purge)
    }

    /**
     * Sends the given NodeUpdate to the client's updateNode.
     */
    suspend fun updateNote(nodeId: String, newName: NodeUpdate): Response<Unit> {
        return apiClient.updateNode(nodeId, newName)
    }

    suspend fun moveNode(nodeId: String, nodeMove: NodeMove): Response<Unit> {
        return apiClient.moveNode(nodeId, nodeMove)
    }

    /**
     * Delegates to revertNode; the result is nullable and is returned as is.
     */
    suspend fun restoreNode(nodeId: String): Path? {
        return apiClient.revertNode(nodeId)
    }


    suspend fun postFilesToNode(
        deepBoxNodeId: String,
        boxNodeId: String,
        nodeId: String,
        multipart: MultipartBody.Part,
        docType: Tuple?
    ): ArrayList<Node> {

        // With no docType there is no attributes body at all. Otherwise the body is JSON of
        // DocumentAttributes with the type id and a null second field, which Gson by default
        // leaves out of the output.
        val docTypeRequestBody = docType?.let {
            Gson().toJson(DocumentAttributes(it.id, null)).toRequestBody("application/json".toMediaTypeOrNull())
        }

        return apiClient.postFilesToNode(
            deepBoxNodeId,
            boxNodeId,
            nodeId,
            null,
            multipart,
            docTypeRequestBody
        )
    }

    suspend fun postFile(
        deepBoxNodeId: String,
        boxNodeId: String,
        multipart: MultipartBody.Part,
        docType: Tuple?,
        selectedTags: ArrayList<DeepBoxTag>?,
        rawJson: String?,
        localDeepBoxFile: LocalDeepBoxFile
    ): ArrayList<Node> {

        // Unlike postFilesToNode, this body is always built, even when docType and all three dates
        // are null. Gson by default skips null fields, so that case yields an empty JSON object.
        val docTypeRequestBody = Gson().toJson(
            DocumentAttributes(
                docType?.id,
                localDeepBoxFile.documentDate?.let {
                    // Dates are written as yyyy-MM-dd, for example 2024-03-05, with ASCII digits
                    // whatever the device's locale. A new formatter is created per date because
                    // SimpleDateFormat is not thread-safe.
                    SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.US
                    ).format(it)
                },
                localDeepBoxFile.expirationDate?.let {
                    // Same yyyy-MM-dd format as the document date above.
                    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                        it
                    )
                },
                localDeepBoxFile.reminderDate?.let {
                    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                        it
                    )
                }
            )
        )
            .toRequestBody("application/json".toMediaTypeOrNull())

        // mapNotNull drops tags whose key is null. For example, keys a, null and b become the JSON
        // array of a and b. A null tag list gives no tag body, while an empty list still sends an
        // empty array.
        val selectedTagIds = selectedTags?.mapNotNull { it.key }
        val selectedTagRequestBody = selectedTagIds?.let {
            Gson().toJson(it).toRequestBody("application/json".toMediaTypeOrNull())
        }

        // Both branches send the same attributes body, raw JSON and tag body; only the endpoint
        // and the target node differ.
        return if (localDeepBoxFile.selectedBoxesNodeIds.isNullOrEmpty()) {
            //post into queue
            apiClient.postFileToQueue(
                deepBoxNodeId,
                boxNodeId,
                null,
                multipart,
                docTypeRequestBody,
                rawJson,
                selectedTagRequestBody
            )
        } else {
            // isNullOrEmpty guarantees the list is non-empty here, so the !! and last() cannot
            // fail. The list is the folder path, its last id the chosen folder.
            apiClient.postFilesToNode(
                deepBoxNodeId,
                boxNodeId,
                localDeepBoxFile.selectedBoxesNodeIds!!.last(),
                null,
                multipart,
                docTypeRequestBody,
                rawJson,
                selectedTagRequestBody
            )
        }

    }

    /**
     * The link is returned as a plain String. With a client from ApiClientDeepBox, the scalars
     * converter reads such a body as text.
     */
    suspend fun createShareLink(nodeId: String): String {
        return apiClient.createShareLink(nodeId)
    }

    suspend fun getTagsToBox(
        deepBoxNodeId: String,
        boxNodeId: String,
    ): ListTagsResult {
        return apiClient.getTagsToBox(deepBoxNodeId, boxNodeId)
    }

    suspend fun shareFolder(nodeId: String, shareAdd: ShareAdd): ArrayList<Share> {
        return apiClient.postShareToNodeId(nodeId, shareAdd)
    }

    /**
     * Unlike getSharesContent, this is scoped to one node id rather than to a DeepBox and box
     * pair.
     */
    suspend fun getSharesToNode(nodeId: String): ShareData {
        return apiClient.getSharesToNodeId(nodeId)
    }

    /**
     * The parent node id, query text and offset are forwarded unchanged in that order.
     */
    suspend fun search(
        parentNodeId: String,
        searchQuery: String,
        offset: Int
    ): SearchData {
        return apiClient.search(parentNodeId, searchQuery, offset)
    }
}
