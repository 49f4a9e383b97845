/*
 * Bridges the app to two data sources: the remote DeepBox service and the local database. Every
 * network method forwards to a DeepBoxApiHelper, which is built once in the background from the
 * active account's API client and reached through a getter that waits for that build. The database
 * methods forward to three DAOs, for files, accounts and tags. The class also exposes Flows of
 * accounts, tags and the files of the first active account. The only state the methods share is
 * that one helper, and the only call order required is that the helper build finishes before any
 * network call proceeds.
 */
package ch.abacus.android.deepscan

import android.content.Context

import ch.abacus.android.deepscan.account.DeepBoxAccountManager
import ch.abacus.android.deepscan.database.daos.DeepBoxAccountDao
import ch.abacus.android.deepscan.database.daos.DeepBoxFileDao
import ch.abacus.android.deepscan.database.daos.DeepBoxTagDao
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.models.Box
import ch.abacus.android.deepscan.models.BoxData
import ch.abacus.android.deepscan.models.Comment
import ch.abacus.android.deepscan.models.CommentData
import ch.abacus.android.deepscan.models.ContentData
import ch.abacus.android.deepscan.models.DeepBoxData
import ch.abacus.android.deepscan.models.DeepBoxTag
import ch.abacus.android.deepscan.models.ListTagsResult
import ch.abacus.android.deepscan.models.Node
import ch.abacus.android.deepscan.models.NodeInfo
import ch.abacus.android.deepscan.models.NodeMove
import ch.abacus.android.deepscan.models.NodeUpdate
import ch.abacus.android.deepscan.models.Path
import ch.abacus.android.deepscan.models.SearchData
import ch.abacus.android.deepscan.models.Share
import ch.abacus.android.deepscan.models.ShareAdd
import ch.abacus.android.deepscan.models.ShareData
import ch.abacus.android.deepscan.models.Tuple
import ch.abacus.android.deepscan.network.DeepBoxApiHelper

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import retrofit2.Response

/**
 * The three DAOs come in through the constructor, while the account manager comes from Koin. A
 * Koin definition for DeepBoxAccountManager must therefore exist by the time the background helper
 * build runs, which starts as soon as an instance is constructed.
 */
class DeepBoxRepository(
    val context: Context,
    private val deepBoxFileDao: DeepBoxFileDao,
    private val deepBoxAccountDao: DeepBoxAccountDao,
    private val deepBoxTagDao: DeepBoxTagDao
) : KoinComponent {

    /**
     * by inject() resolves lazily on first access, and that first access happens inside the async
     * block below. If resolution fails, the error is held in the Deferred rather than thrown from
     * the constructor.
     */
    private val accountManager: DeepBoxAccountManager by inject()

    /**
     * deepBoxApiHelper is made asynchronously in GlobalScope, outside any lifecycle; a call that
     * arrives before it is ready waits for it. The client is bound to the account that is active at
     * construction time, and changing the active account later does not rebuild it.
     */
    private val deepBoxApiHelperMade = GlobalScope.async {
        // This runs on GlobalScope's default dispatcher. Any exception from reading the active
        // account or building the client is kept in the Deferred and rethrown on every later
        // access to deepBoxApiHelper.
        val apiClient =
            accountManager.getApiClient(accountManager.getActiveDeepBoxAccount())
        DeepBoxApiHelper(apiClient)
    }
    /**
     * Each access calls runBlocking, so even inside a suspend function it blocks the caller's
     * thread until the build completes. After the build completes, await returns the same helper
     * instance at once, or rethrows the same failure.
     */
    private val deepBoxApiHelper: DeepBoxApiHelper get() = runBlocking { deepBoxApiHelperMade.await() }

    /**
     * From here down to search, each network method passes its arguments to a helper method and
     * returns that method's result unchanged. Exceptions from the helper reach the caller as they
     * are.
     */
    suspend fun getDocumentTypes(): ArrayList<Tuple> {
        return deepBoxApiHelper.getDocumentTypes()
    }

    suspend fun getDeepBoxes(): DeepBoxData {
        return deepBoxApiHelper.fetchDeepBoxes()
    }

    suspend fun fetchBoxes(deepBoxNodeId: String): BoxData {
        return deepBoxApiHelper.fetchBoxes(deepBoxNodeId)
    }

    suspend fun getNodeInfo(nodeId: String): NodeInfo {
        return deepBoxApiHelper.getNodeInfo(nodeId)
    }

    suspend fun getFileDownload(nodeId: String): ResponseBody {
        return deepBoxApiHelper.getFileDownload(nodeId)
    }

    suspend fun getThumbnailUrl(nodeId: String): ResponseBody {
        return deepBoxApiHelper.getThumbnailUrl(nodeId)
    }

    suspend fun getNodes(nodeId: String): ContentData {
        return deepBoxApiHelper.getNodes(nodeId)
    }

    suspend fun getFilesContent(deepBoxNodeId: String, boxNodeId: String): ContentData {
        return deepBoxApiHelper.getFilesContent(deepBoxNodeId, boxNodeId)
    }

    suspend fun getTrashContent(deepBoxNodeId: String, boxNodeId: String): ContentData {
        return deepBoxApiHelper.getTrashContent(deepBoxNodeId, boxNodeId)
    }

    suspend fun getQueueContent(deepBoxNodeId: String, boxNodeId: String): ContentData {
        return deepBoxApiHelper.getQueueContent(deepBoxNodeId, boxNodeId)
    }

    suspend fun getSharesContent(deepBoxNodeId: String, boxNodeId: String): ShareData {
        return deepBoxApiHelper.getSharesContent(deepBoxNodeId, boxNodeId)
    }

    suspend fun createNewFolder(
        deepBoxNodeId: String,
        boxNodeId: String,
        folders: ArrayList<String>
    ): ArrayList<Node> {
        return deepBoxApiHelper.createNewFolder(
            deepBoxNodeId,
            boxNodeId,
            folders
        )
    }

    suspend fun createNewFolderInNode(
        deepBoxNodeId: String,
        boxNodeId: String,
        nodeId: String,
        folders: ArrayList<String>
    ): ArrayList<Node> {
        return deepBoxApiHelper.createNewFolderInNode(
            deepBoxNodeId,
            boxNodeId,
            nodeId,
            folders
        )
    }

    suspend fun getFilesSubContent(
        deepBoxNodeId: String,
        boxNodeId: String,
        nodeId: String,
        offset: Int
    ): ContentData {
        return deepBoxApiHelper.getFilesSubContent(deepBoxNodeId, boxNodeId, nodeId, offset)
    }

    suspend fun getTrashSubContent(
        deepBoxNodeId: String,
        boxNodeId: String,
        nodeId: String,
        offset: Int
    ): ContentData {
        return deepBoxApiHelper.getTrashSubContent(deepBoxNodeId, boxNodeId, nodeId, offset)
    }

    suspend fun createNewBox(deepBoxNodeId: String, folderName: String): Box {
        return deepBoxApiHelper.createNewBox(deepBoxNodeId, folderName)
    }

    /**
     * The caller receives a Retrofit Response and has to check its status code to learn whether
     * the rename worked.
     */
    suspend fun renameBox(boxNodeId: String, deepBoxNodeId: String, newName: String): Response<Unit> {
        return deepBoxApiHelper.renameBox(boxNodeId, deepBoxNodeId, newName)
    }

    suspend fun getNodeComments(nodeId: String): CommentData {
        return deepBoxApiHelper.getNodeComments(nodeId)
    }

    suspend fun postNodeComment(nodeId: String, comment: String): Comment {
        return deepBoxApiHelper.postNodeComment(nodeId, comment)
    }

    suspend fun updateNodeComment(
        comment: String,
        nodeId: String,
        commentId: String
    ): Response<Unit> {
        return deepBoxApiHelper.updateNodeComment(comment, nodeId, commentId)
    }

    suspend fun deleteNodeComment(nodeId: String, commentId: String): Response<Unit> {
        return deepBoxApiHelper.deleteNodeComment(nodeId, commentId)
    }

    suspend fun deleteNode(nodeId: String, purge: Boolean): Response<Unit> {
        return deepBoxApiHelper.deleteNode(nodeId, purge)
    }

    suspend fun updateNode(nodeId: String, newName: NodeUpdate): Response<Unit> {
        return deepBoxApiHelper.updateNote(nodeId, newName)
    }

    suspend fun moveNode(nodeId: String, nodeMove: NodeMove): Response<Unit> {
        return deepBoxApiHelper.moveNode(nodeId, nodeMove)
    }

    /**
     * The result is nullable, so callers must handle a restore that yields no Path.
     */
    suspend fun restoreNode(nodeId: String): Path? {
        return deepBoxApiHelper.restoreNode(nodeId)
    }

    /**
     * Any value the helper returns is dropped here, so a caller can only notice failure if the
     * helper throws.
     */
    suspend fun deleteBox(deepBoxNodeId: String, boxNodeId: String) {
        deepBoxApiHelper.deleteBox(deepBoxNodeId, boxNodeId)
    }

    /**
     * docType, tags and rawJson may each be null and are passed through unchanged. The local file
     * record also goes to the helper together with the multipart part.
     */
    suspend fun postFile(
        deepBoxNodeId: String,
        boxNodeId: String,
        multipart: MultipartBody.Part,
        docType: Tuple?,
        tags: ArrayList<DeepBoxTag>?,
        rawJson: String?,
        localDeepBoxFile: LocalDeepBoxFile
    ): ArrayList<Node> {
        return deepBoxApiHelper.postFile(
            deepBoxNodeId,
            boxNodeId,
            multipart,
            docType,
            tags,
            rawJson,
            localDeepBoxFile
        )
    }

    /**
     * Unlike postFile, this variant requires a non-null docType and takes no tags, raw JSON or
     * local file record.
     */
    suspend fun postFilesToNode(
        deepBoxNodeId: String, boxNodeId: String,
        nodeId: String, multipart: MultipartBody.Part, docType: Tuple
    ): ArrayList<Node> {
        return deepBoxApiHelper.postFilesToNode(
            deepBoxNodeId,
            boxNodeId,
            nodeId,
            multipart,
            docType
        )
    }

    suspend fun createFileShareLink(nodeId: String): String {
        return deepBoxApiHelper.createShareLink(nodeId)
    }

    suspend fun shareFolder(nodeId: String, add: ShareAdd): ArrayList<Share> {
        return deepBoxApiHelper.shareFolder(nodeId, add)
    }

    suspend fun getSharesToNode(nodeId: String): ShareData {
        return deepBoxApiHelper.getSharesToNode(nodeId)
    }

    suspend fun getTagsToBox(deepBoxNodeId: String, boxNodeId: String): ListTagsResult {
        return deepBoxApiHelper.getTagsToBox(deepBoxNodeId, boxNodeId)
    }

    suspend fun search(parentNodeId: String, searchQuery: String, offset: Int): SearchData {
        return deepBoxApiHelper.search(parentNodeId, searchQuery, offset)
    }

    ///////////////////////   Database stuff   ///////////////////////

    val allUploadedFiles =
        deepBoxAccountDao.getAllAccounts()
            .map { accounts ->
                // Keep accounts whose 'active' flag is true or not set
                accounts.filter { it.isActive == true || it.isActive == null }
            }
            .flatMapLatest { activeAccounts ->
                // Use the first of the remaining accounts
                val activeAccount = activeAccounts.firstOrNull()
                // flatMapLatest cancels the file flow of the previous accounts emission, so only
                // the current account's files arrive. With no remaining account, getAllFiles is
                // called with a null id.
                deepBoxFileDao.getAllFiles(activeAccount?.id)
        }

    /**
     * This insert overloads the account insert further down, and Kotlin picks between them by
     * argument type.
     */
    suspend fun insert(deepBoxFile: LocalDeepBoxFile) {
        deepBoxFileDao.insert(deepBoxFile)
    }

    suspend fun updateFile(deepBoxFile: LocalDeepBoxFile) {
        deepBoxFileDao.updateFile(deepBoxFile)
    }

    /**
     * Only the id of the passed file is used, so its other fields do not affect which row is
     * deleted.
     */
    suspend fun deleteFile(deepBoxFile: LocalDeepBoxFile) {
        deepBoxFileDao.deleteFile(deepBoxFile.id)
    }

    /**
     * This is a one-time query for an explicit account id, unlike allUploadedFiles, which follows
     * the active account as it changes.
     */
    suspend fun getAllOfflineFilesWithoutFlow(accountId: Long): List<LocalDeepBoxFile> {
        return deepBoxFileDao.getAllOfflineFilesWithoutFlow(accountId)
    }

    /**
     * This is not a suspend function, so the DAO query runs on whichever thread calls it, as do
     * getAllAccountsToId and getFilesToId.
     */
    fun getAccountsToDeepboxNodeId(deepBoxNodeId: String): List<DeepboxAccount> {
        return deepBoxAccountDao.getAccountToDeepboxNodeId(deepBoxNodeId)
    }

    fun getAllAccountsToId(id: Long): List<DeepboxAccount> {
        return deepBoxAccountDao.getAllAccountsToId(id)
    }

    /**
     * This is the same account Flow that allUploadedFiles starts from, but without the active
     * filter, so inactive accounts are included.
     */
    val allAccounts = deepBoxAccountDao.getAllAccounts()

    /**
     * Returns a one-time list, where allAccounts is a Flow that re-emits on changes.
     */
    suspend fun getAllAccounts(): List<DeepboxAccount> {
        return deepBoxAccountDao.getAllAccountsWithoutFlow()
    }

    fun getFilesToId(id: Long): List<LocalDeepBoxFile> {
        return deepBoxFileDao.getFilesToId(id)
    }

    suspend fun insert(deepBoxAccount: DeepboxAccount) {
        deepBoxAccountDao.insert(deepBoxAccount)
    }

    /**
     * Only the accounts table is touched here; files and tags are left as they are.
     */
    suspend fun deleteAllAccounts() {
        deepBoxAccountDao.deleteAll()
    }

    /**
     * Only the account's id is used to choose the row to delete.
     */
    suspend fun deleteAccount(account: DeepboxAccount) {
        deepBoxAccountDao.deleteAccount(account.id)
    }

    suspend fun updateAccount(account: DeepboxAccount) {
        deepBoxAccountDao.updateAccount(account)
    }

    /**
     * The tag Flow comes straight from the DAO with no filtering here, so private and server tags
     * both appear.
     */
    val allTags = deepBoxTagDao.getAllTags()

    /**
     * Passes on the Long returned by the DAO insert.
     */
    suspend fun insertTag(tag: DeepBoxTag): Long {
        return deepBoxTagDao.insert(tag)
    }

    suspend fun deleteTag(tag: DeepBoxTag) {
        deepBoxTagDao.deleteTag(tag.id)
    }

    /**
     * Copies a server tag list for one deepbox into the local tag table. Local tags that are
     * missing from the list are not removed.
     */
    suspend fun insertOrUpdateSystemTag(
        listTagsResult: ListTagsResult,
        deepboxId: String,
        boxId: String
    ) {
        // The table is read once, before the loop, and private tags are dropped from the read, so
        // a private tag is never matched or overwritten. Rows inserted during the loop are not in
        // tempTags, so two server tags with the same key both go in with id 0.
        val tempTags = deepBoxTagDao.getAllTagsWithoutFlow().filter {
            !it.privateTag
        }
        // Entries of the server list may be null; they find no match and are skipped by the null
        // check below.
        listTagsResult.tag.forEach { newTag ->
            val existingTag = tempTags.firstOrNull {
                // The match uses only deepboxId and key, not boxId. For example, a stored tag with
                // id 7, key "x" and box A, synced here for box B, is written again with id 7 and
                // box B.
                it.deepboxId == deepboxId &&
                        it.key == newTag?.key
            }
            if (newTag != null) {
                // An id of 0 marks a new row, and an existing id reuses that row. Whether the
                // insert replaces the row or conflicts depends on the conflict strategy of
                // deepBoxTagDao.insert. A null displayName is stored as an empty string, and
                // colorCodeSelected is always reset to 0.
                deepBoxTagDao.insert(
                    DeepBoxTag(
                        id = existingTag?.id ?: 0,
                        privateTag = false,
                        title = newTag.displayName ?: "",
                        colorCodeSelected = 0,
                        boxId = boxId,
                        deepboxId = deepboxId,
                        key = newTag.key,
                        newTag.colorBg,
                        newTag.colorFg
                    )
                )
            }
        }
    }
}
