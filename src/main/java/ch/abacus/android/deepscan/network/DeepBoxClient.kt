/*
 * Declares, as a Retrofit service interface, the HTTP calls to the DeepBox backend: browsing and
 * uploading into boxes, comments, keys, shares, deep boxes and boxes, the queue, trash, single
 * nodes, search and document analysis. Retrofit builds the implementation at runtime. It joins
 * each relative path to the base URL of the Retrofit instance and maps the @Path, @Query, @Body,
 * @Field and @Part arguments into the request. All methods are suspend functions, so callers must
 * run them inside a coroutine. Methods that return a model or Unit throw on a non-2xx status,
 * while those that return Response<Unit> leave the status check to the caller.
 */
package ch.abacus.android.deepscan.network

import ch.abacus.android.deepscan.models.AnalyzeResponse
import ch.abacus.android.deepscan.models.Box
import ch.abacus.android.deepscan.models.BoxData
import ch.abacus.android.deepscan.models.BoxKey
import ch.abacus.android.deepscan.models.BoxKeyAdd
import ch.abacus.android.deepscan.models.BoxUpdate
import ch.abacus.android.deepscan.models.Comment
import ch.abacus.android.deepscan.models.CommentData
import ch.abacus.android.deepscan.models.ContentData
import ch.abacus.android.deepscan.models.DeepBox
import ch.abacus.android.deepscan.models.DeepBoxData
import ch.abacus.android.deepscan.models.GenericFolder
import ch.abacus.android.deepscan.models.ListTagsResult
import ch.abacus.android.deepscan.models.Me
import ch.abacus.android.deepscan.models.MonoString
import ch.abacus.android.deepscan.models.Node
import ch.abacus.android.deepscan.models.NodeInfo
import ch.abacus.android.deepscan.models.NodeMove
import ch.abacus.android.deepscan.models.NodePost
import ch.abacus.android.deepscan.models.NodeUpdate
import ch.abacus.android.deepscan.models.OnboardData
import ch.abacus.android.deepscan.models.PathData
import ch.abacus.android.deepscan.models.SearchData
import ch.abacus.android.deepscan.models.Share
import ch.abacus.android.deepscan.models.ShareAdd
import ch.abacus.android.deepscan.models.ShareData
import ch.abacus.android.deepscan.models.ShareUpdate
import ch.abacus.android.deepscan.models.TransferResponse
import ch.abacus.android.deepscan.models.Tuple

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Listing methods share a paging scheme: offset skips entries, limit caps the page and order picks
 * the sort. With the defaults (0, 50, "name"), a caller gets the first 50 entries; offset = 100
 * with limit 50 asks for the third page. Kotlin fills the default arguments before the Retrofit
 * proxy sees the call, so these query parameters are always sent.
 */
interface DeepBoxClient {

    // region FILES, FOLDERS

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files")
    suspend fun getFilesToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId : String,
                                                    @Path("boxNodeId") boxNodeId : String, @Query("offset") offset:
                                                     Int = 0, @Query("limit") limit : Int = 50, @Query("order") order : String = "name"
    ): ContentData

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/{nodeId}")
    suspend fun getFilesToDeepBoxNodeIdAndBoxNodeIdAndNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                             @Path("boxNodeId") boxNodeId: String, @Path("nodeId") nodeId:
                                                             String, @Query("offset") offset: Int = 0, @Query("limit") limit:
                                                             Int = 50, @Query("order") order: String = "name"
    ): ContentData

    /**
     * Creates folders at the box root. Retrofit expands the folders list into one repeated query
     * parameter per element, so ["A", "B"] becomes folders=A&folders=B, and an empty list adds no
     * parameter at all. The NodePost body is sent as well, serialized by the converter registered
     * on the Retrofit instance.
     */
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files")
    suspend fun postFilesToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                     @Path("boxNodeId") boxNodeId: String,
                                                     @Query("folders") folders: ArrayList<String>,
                                                     @Body files: NodePost): ArrayList<Node>

    /**
     * Same request shape as the root variant above, but the folders are created under nodeId
     * instead of at the box root.
     */
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/{nodeId}")
    suspend fun createNewFolderInNode(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                      @Path("boxNodeId") boxNodeId: String,
                                      @Path("nodeId") nodeId: String,
                                      @Query("folders") folders: ArrayList<String>,
                                      @Body files: NodePost): ArrayList<Node>

    @Multipart
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/{nodeId}" )
    suspend fun postFilesToNode(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                @Path("boxNodeId") boxNodeId: String,
                                @Path("nodeId") nodeId: String,
                                @Query("folders") folders: ArrayList<String>? = null,
                                @Part filePart: MultipartBody.Part,
                                @Part("fileAttributes") fileAttributes: RequestBody? = null,
                                @Part("additionalAnalyzeData") additionalAnalyzeData: String? = null,
                                @Part("fileTags") fileTags: RequestBody? = null
    ): ArrayList<Node>


    // endregion

    // region PATHS

    // Complete Path to Node in DeepBox
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/{nodeId}/path")
    suspend fun getPathDataToDeepBoxNodeIdAndBoxNodeIdAndNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                                @Path("boxNodeId") boxNodeId: String, @Path("nodeId") nodeId:
                                                                String): PathData

    // Complete Path DeepBox
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/files/path")
    suspend fun getPathDataToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                       @Path("boxNodeId") boxNodeId : String): PathData

    /**
     * Resolves a path from the node id alone, without the deep box and box ids that the two path
     * calls above need.
     */
    @GET("nodes/{nodeId}/path")
    suspend fun getNodePath(@Path("nodeId") nodeId: String): PathData

    // endregion

    // region COMMENTS

    @GET("nodes/{nodeId}/comments")
    suspend fun getComments(@Path("nodeId") nodeId : String, @Query("offset")  offset: Int = 0,
                            @Query("limit") limit : Int = 50, @Query("order") order: String = "createdTime desc"): CommentData

    /**
     * Returning Response<Unit> means an error status such as 404 does not throw, so the caller
     * must check isSuccessful. Network and I/O failures still throw.
     */
    @DELETE("nodes/{nodeId}/comments/{commentId}")
    suspend fun deleteComment(@Path("nodeId") nodeId: String, @Path("commentId")
                                commentId: String): Response<Unit>

    /**
     * The comment text is the raw body and goes through the registered converter. Parameter order
     * has no effect on the request, only the annotations do.
     */
    @PUT("nodes/{nodeId}/comments/{commentId}")
    suspend fun updateComment(@Body comment : String, @Path("nodeId") nodeId : String, @Path("commentId")
                                commentId: String): Response<Unit>

    /**
     * Returns the created comment, decoded from the response body.
     */
    @POST("nodes/{nodeId}/comments")
    suspend fun postComment(@Body comment: String, @Path("nodeId") nodeId: String): Comment

    // endregion


    // region GENERIC DATA ON FOLDERS

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/generics")
    suspend fun getGenericsToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                       @Path("boxNodeId") boxNodeId: String): ArrayList<GenericFolder>

    // endregion

    // region KEYS

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/keys")
    suspend fun getKeysToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                   @Path("boxNodeId") boxNodeId: String): ArrayList<BoxKey>

    /**
     * With no declared return type, the body is ignored, and any non-2xx status raises an
     * HttpException in the caller.
     */
    @DELETE("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/keys/{keyId}")
    suspend fun deleteKeyToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                     @Path("boxNodeId") boxNodeId: String, @Path("keyId") keyId: String)

    /**
     * Returns the key that the server created from the BoxKeyAdd body.
     */
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/keys")
    suspend fun postKeysToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                    @Path("boxNodeId") boxNodeId: String, @Body boxKeyAdd: BoxKeyAdd): BoxKey

    // endregion

    // region SHARE FUNCTIONALITY

    @GET("nodes/{nodeId}/shares")
    suspend fun getSharesToNodeId(@Path("nodeId") nodeId: String): ShareData

    /**
     * Box-level shares. The call below differs only by the /all suffix and decodes into the same
     * ShareData type.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/shares")
    suspend fun getSharesToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                     @Path("boxNodeId") boxNodeId: String): ShareData

    /**
     * Same request and result type as the call above, with /all appended to the path.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/shares/all")
    suspend fun getAllSharesToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                        @Path("boxNodeId") boxNodeId: String): ShareData

    /**
     * Returns the list of Share objects that the server creates for the node.
     */
    @POST("nodes/{nodeId}/shares")
    suspend fun postShareToNodeId(@Path("nodeId") nodeId: String, @Body shareAdd: ShareAdd):
            ArrayList<Share>

    /**
     * Addresses the share by its id alone; no node id is part of the URL.
     */
    @DELETE("shares/{shareId}")
    suspend fun deleteShareToNodeId(@Path("shareId") shareId: String)

    /**
     * PUT with a ShareUpdate body. A failure status surfaces as an exception because there is no
     * Response wrapper.
     */
    @PUT("nodes/{nodeId}/shares/{shareId}")
    suspend fun updateShareToNodeId(@Path("nodeId") nodeId: String, @Path("shareId") shareId: String,
                                    @Body shareUpdate: ShareUpdate)

    /**
     * Box-level counterpart of the node share update above, keyed by deep box, box and share id.
     */
    @PUT("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/shares/{shareId}")
    suspend fun updateShareToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                       @Path("boxNodeId") boxNodeId: String,
                                                       @Path("shareId") shareId: String,
                                                       @Body shareUpdate: ShareUpdate)

    /**
     * Box-level counterpart of postShareToNodeId, returning the created shares.
     */
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/shares")
    suspend fun postShareToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                     @Path("boxNodeId") boxNodeId: String,
                                                     @Body shareAdd: ShareAdd): ArrayList<Share>
    // endregion

    @GET("users/me")
    suspend fun getUser(@Query("meta-keys") metaKeys: ArrayList<String>?): Me

    /**
     * Posts the onboarding data and decodes the reply as the same Me type that getUser returns.
     */
    @POST("system/onboard")
    suspend fun postOnboard(@Body onboardData: OnboardData) : Me

    /**
     * The reply is decoded into a String by the registered converter, so its exact form depends on
     * that converter.
     */
    @POST("nodes/{nodeId}/link")
    suspend fun createShareLink(@Path("nodeId") nodeId: String) : String

    // region DEEPBOXES, BOXES

    @GET("deepBoxes")
    suspend fun getDeepBoxData (@Query("offset") offset: Int = 0, @Query("limit") limit: Int = 50, @Query("order") order: String = "name") : DeepBoxData

    /**
     * Fetches a single deep box by its node id.
     */
    @GET("deepBoxes/{deepBoxNodeId}")
    suspend fun getDeepBoxToDeepBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String) : DeepBox

    /**
     * Name and company id travel as URL-encoded query parameters, not in a body.
     */
    @POST("deepBoxes")
    suspend fun postDeepBox(@Query("name") name: String, @Query("companyId") companyId: String) : DeepBox

    /**
     * Lists the boxes of one deep box with the shared paging defaults.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes")
    suspend fun getDeepBoxesToDeepBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String, @Query("offset") offset: Int = 0,
                                            @Query("limit") limit: Int = 50, @Query("order") order: String = "name") : BoxData

    /**
     * When unitId is null, Retrofit leaves the query parameter out, so only name is sent.
     */
    @POST("deepBoxes/{deepBoxNodeId}/boxes")
    suspend fun postBoxToDeepBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String, @Query("name") name: String,
                                       @Query("unitId") unitId: String? = null) : Box

    /**
     * Fetches one box by its deep box and box ids.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}")
    suspend fun getBoxToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                  @Path("boxNodeId") boxNodeId: String) : Box

    /**
     * The parameter named name is a whole BoxUpdate body. Response<Unit> means the caller must
     * check the status itself.
     */
    @PUT("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}")
    suspend fun updateBoxOfDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                     @Path("boxNodeId") boxNodeId: String,
                                                     @Body name: BoxUpdate) : Response<Unit>

    /**
     * Unit return: a non-2xx status throws an HttpException.
     */
    @DELETE("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}")
    suspend fun deleteBox(@Path("deepBoxNodeId") deepBoxNodeId: String, @Path("boxNodeId") boxNodeId: String)

    /**
     * Returns the tags of one box as a ListTagsResult.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/tags")
    suspend fun getTagsToBox(@Path("deepBoxNodeId") deepBoxNodeId: String,
                             @Path("boxNodeId") boxNodeId: String) : ListTagsResult

    // endregion

    // region QUEUE

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/queue")
    suspend fun getQueueToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String, @Path("boxNodeId") boxNodeId: String,
                                                    @Query("offset") offset: Int = 0, @Query("limit") limit: Int = 50,
                                                    @Query("order") order: String = "modifiedTime desc") : ContentData

    /**
     * Multipart upload into the box queue, with the same parts as postFilesToNode. A null analyze
     * leaves out the query parameter, and null named parts are dropped.
     */
    @Multipart
    @POST("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/queue")
    suspend fun postFileToQueue(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                @Path("boxNodeId") boxNodeId: String,
                                @Query("analyze") analyze: String? = null,
                                @Part filePart: MultipartBody.Part,
                                @Part("fileAttributes") fileAttributes: RequestBody? = null,
                                @Part("additionalAnalyzeData") additionalAnalyzeData: String? = null,
                                @Part("fileTags") fileTags: RequestBody? = null
    ): ArrayList<Node>

    // endregion

    // region TRASH

    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/trash")
    suspend fun getTrashToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                    @Path("boxNodeId") boxNodeId: String, @Query("offset") offset: Int = 0,
                                                    @Query("limit") limit: Int = 50, @Query("order") order: String = "name"): ContentData

    /**
     * Lists the contents of one trashed folder, paged like the other listings.
     */
    @GET("deepBoxes/{deepBoxNodeId}/boxes/{boxNodeId}/trash/{nodeId}")
    suspend fun getSingleTrashToDeepBoxNodeIdAndBoxNodeId(@Path("deepBoxNodeId") deepBoxNodeId: String,
                                                          @Path("boxNodeId") boxNodeId: String, @Path("nodeId") nodeId: String,
                                                          @Query("offset") offset: Int = 0, @Query("limit") limit: Int = 50,
                                                          @Query("order") order: String = "name"): ContentData

    // endregion

    // region NODES

    @GET("nodes/{nodeId}")
    suspend fun getNodeToNodeId(@Path("nodeId") nodeId: String, @Query("offset") offset: Int = 0,
                                @Query("limit") limit: Int = 50, @Query("order") order: String = "name"): ContentData

    /**
     * Sends folders as a single application/x-www-form-urlencoded field (folders=<value>), unlike
     * the query-list form used by the box file endpoints.
     */
    @FormUrlEncoded
    @POST("nodes/{nodeId}")
    suspend fun postNode(@Path("nodeId") nodeId: String, @Field("folders") folders: String): ArrayList<Node>

    /**
     * The static header fixes Content-Type as JSON for the NodeUpdate body.
     */
    @Headers("Content-Type: application/json")
    @PUT("nodes/{nodeId}")
    suspend fun updateNode(@Path("nodeId") nodeId: String, @Body nodeUpdate: NodeUpdate): Response<Unit>

    /**
     * purge is a non-null Boolean, so ?purge=false is always sent unless the caller passes true.
     */
    @DELETE("nodes/{nodeId}")
    suspend fun deleteNode(@Path("nodeId") nodeId: String, @Query("purge") purge: Boolean = false): Response<Unit>

    /**
     * Same JSON Content-Type header as updateNode. The result is a raw Response, so the caller
     * must check the status.
     */
    @Headers("Content-Type: application/json")
    @POST("nodes/{nodeId}/move")
    suspend fun moveNode(@Path("nodeId") nodeId: String, @Body nodeMove: NodeMove): Response<Unit>

    /**
     * The return type is fully qualified because the imported retrofit2.http.Path annotation
     * already takes the simple name Path in this file.
     */
    @POST("nodes/{nodeId}/revert")
    suspend fun revertNode(@Path("nodeId") nodeId: String): ch.abacus.android.deepscan.models.Path

    /**
     * A null metaKeys omits the meta-keys parameter. A non-null list repeats it once per element,
     * and thumbnailUrl is always sent, defaulting to false.
     */
    @GET("nodes/{nodeId}/info")
    suspend fun getNodeInfo(@Path("nodeId") nodeId: String, @Query("meta-keys") metaKeys: ArrayList<String>? = null,
                            @Query("thumbnailUrl") thumbnailUrl: Boolean = false): NodeInfo

    @Streaming
    @GET("nodes/{nodeId}/download")
    suspend fun getFileDownload(@Path("nodeId") nodeId: String,
                                @Query("attachment") attachment: Boolean = true): ResponseBody

    @GET("nodes/{nodeId}/thumbnailUrl")
    suspend fun getThumbnailUrl(@Path("nodeId") nodeId: String): ResponseBody

    /**
     * Fetches the named bin entry of the node, decoded into a String by the converter.
     */
    @GET("nodes/{nodeId}/bin/{name}")
    suspend fun getNodeBinToName(@Path("nodeId") nodeId: String, @Path("name") name: String): String

    /**
     * Posts a NodePost body. The reply body is ignored, and an error status throws.
     */
    @POST("nodes/{nodeId}/bin")
    suspend fun postNodeBin(@Path("nodeId") nodeId: String, @Body files: NodePost)

    /**
     * Reads the current analysis result of the node without starting one; the POST below uses the
     * same path.
     */
    @GET("nodes/{nodeId}/analyze")
    suspend fun getNodeAnalyze(@Path("nodeId") nodeId: String): AnalyzeResponse

    /**
     * POST on the same path as getNodeAnalyze, decoding the same AnalyzeResponse type.
     */
    @POST("nodes/{nodeId}/analyze")
    suspend fun postNodeAnalyze(@Path("nodeId") nodeId: String): AnalyzeResponse

    /**
     * The recipient box key is a URL-encoded path segment. The reply body is ignored.
     */
    @POST("nodes/{nodeId}/send/to/{recipientBoxKey}")
    suspend fun postRecipientBoxKey(@Path("nodeId") nodeId: String, @Path("recipientBoxKey") recipientBoxKey: String)

    /**
     * Search pages with offset and limit only; unlike the listings, it sends no order parameter.
     * The query text is URL-encoded into q.
     */
    @GET("search")
    suspend fun search(@Query("parentNodeId") parentNodeId: String, @Query("q") searchQuery: String,
                       @Query("offset") offset: Int = 0, @Query("limit") limit: Int = 50): SearchData

    // endregion

    // region ANALYSIS

    @GET("analysis/search")
    suspend fun analysisSearch(@Query("nodeId") nodeId: String, @Query("searchTable") searchTable: String,
                               @Query("searchText") searchText: String): MonoString

    /**
     * Takes no arguments and decodes into MonoString, like analysisSearch above.
     */
    @GET("analysis/countries")
    suspend fun getCountries(): MonoString

    /**
     * Returns the document types as a list of Tuple.
     */
    @GET("analysis/document_types")
    suspend fun getDocumentTypes(): ArrayList<Tuple>

    /**
     * type is a path segment and nodeId a query parameter, both URL-encoded.
     */
    @GET("analysis/document_types/{type}/editor_configuration")
    suspend fun getEditorConfiguration(@Path("type") type: String, @Query("nodeId") nodeId: String): MonoString

    /**
     * Both the address text and the country are sent as URL-encoded query parameters.
     */
    @GET("analysis/parsed_address")
    suspend fun getParsedAddress(@Query("address") address: String, @Query("country") country: String): MonoString

    /**
     * Returns the document data as a String produced by the converter.
     */
    @GET("analysis/documents/{nodeId}/data")
    suspend fun getNodeData(@Path("nodeId") nodeId: String): String

    /**
     * Sends the data String as the body through the registered converter. The reply body is
     * ignored.
     */
    @PUT("analysis/documents/{nodeId}/data")
    suspend fun updateData(@Body data: String, @Path("nodeId") nodeId: String)

    /**
     * Returns the analysis status of the document as a String.
     */
    @GET("analysis/documents/{nodeId}/status")
    suspend fun getNodeStatus(@Path("nodeId") nodeId: String): String

    /**
     * Declares no return type, so whatever the page response holds is discarded. Only a failure
     * status, raised as an exception, reaches the caller. format defaults to "pdf".
     */
    @GET("analysis/documents/{nodeId}/pages/{page}")
    suspend fun getPage(@Path("nodeId") nodeId: String, @Path("page") page: Int, @Query("format") format: String = "pdf")

    /**
     * Per-page data for page number page, returned as a String.
     */
    @GET("analysis/documents/{nodeId}/pages/{page}/data")
    suspend fun getPageData(@Path("nodeId") nodeId: String, @Path("page") page: Int): String

    /**
     * Page-level analysis, decoding the same AnalyzeResponse type as the node-level calls.
     */
    @POST("analysis/documents/{nodeId}/pages/{page}/analyze")
    suspend fun postAnalyze(@Path("nodeId") nodeId: String, @Path("page") page: Int): AnalyzeResponse

    /**
     * The action String is the body, and the reply decodes into MonoString.
     */
    @POST("analysis/documents/{nodeId}/actions")
    suspend fun postActions(@Body action: String, @Path("nodeId") nodeId: String): MonoString

    /**
     * Both ids go into the query string here, not into the path as in the box endpoints.
     */
    @POST("analysis/transfer")
    suspend fun postTransfer(@Query("deepBoxNodeId") deepBoxNodeId: String,
                             @Query("boxNodeId") boxNodeId: String): TransferResponse

    /**
     * Posts content as the body to the transfer named by transferRef. The reply body is ignored,
     * and an error status throws.
     */
    @POST("analysis/transfer/{transferRef}")
    suspend fun postTransferCompleted(@Body content: String, @Path("transferRef") transferRef: String)

    // endregion

}
