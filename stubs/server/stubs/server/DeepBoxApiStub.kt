// Replacement of the DeepBox API ("<apiUrl>/api/v1/", the Retrofit interface
// ch.abacus.android.deepscan.network.DeepBoxClient): only the routes the app's jobs call, working on
// the in-memory DeepBoxStore, so that later calls see what earlier ones uploaded and changed. Every
// /api/v1 call needs a bearer token the sign-in stand-in issued (else 401). Also serves the addresses
// it hands out for links and thumbnails (/shared/{token}, no token needed, as such links are meant).
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpsServer
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.time.Instant
import javax.net.ssl.SSLContext

class DeepBoxApiStub(seed: JsonObject, sslContext: SSLContext, private val signIn: SignInStub) {

    val store = DeepBoxStore(seed)

    /** Link and thumbnail tokens -> node id. */
    private val shared = HashMap<String, String>()

    private val server: HttpsServer = startHttpsServer(sslContext, "deepbox-api-stub", ::handle)

    /** What the app stores as the account's apiUrl; the API itself is under "$apiUrl/api/v1/". */
    val apiUrl = "https://127.0.0.1:${server.address.port}"

    fun stop() = server.shutdown()

    private fun handle(request: StubRequest) {
        val exchange = request.exchange
        try {
            val path = request.path
            if (path.startsWith("/shared/") && request.method == "GET") {
                synchronized(store) { sharedContent(request, path.removePrefix("/shared/")) }
                return
            }
            if (!path.startsWith(API_PATH)) throw HttpError(404, "not_found", "no such route: ${request.method} $path")
            if (!signIn.isValid(request.bearerToken(), "deep.box")) {
                exchange.sendJson(
                    401, error("unauthorized", "bearer token missing, unknown or expired"),
                    mapOf("WWW-Authenticate" to "Bearer error=\"invalid_token\"")
                )
                return
            }
            val segments = path.removePrefix(API_PATH).split('/').filter { it.isNotEmpty() }
                .map { URLDecoder.decode(it, UTF_8) }
            synchronized(store) { route(request, segments) }
        } catch (e: HttpError) {
            exchange.sendJson(e.status, error(e.error, e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            exchange.sendJson(500, error("server_error", e.toString()))
        }
    }

    private fun route(request: StubRequest, s: List<String>) {
        val ex = request.exchange
        val m = request.method
        fun match(vararg pattern: String) = s.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == s[it] }
        when {
            m == "GET" && match("users", "me") -> ex.sendJson(200, store.me())
            m == "GET" && match("analysis", "document_types") -> ex.sendJson(200, store.documentTypes)
            m == "GET" && match("deepBoxes") ->
                ex.sendJson(200, listing(request, "deepBoxes", store.deepBoxes, compareBy { it.name.lowercase() }, store::deepBoxJson))
            m == "GET" && match("deepBoxes", "*", "boxes") -> {
                val deepBox = store.deepBoxes.firstOrNull { it.deepBoxNodeId == s[1] }
                    ?: throw HttpError(404, "not_found", "no DeepBox ${s[1]}")
                ex.sendJson(200, listing(request, "boxes", deepBox.boxes, compareBy { it.name.lowercase() }, store::boxJson))
            }
            m == "GET" && match("deepBoxes", "*", "boxes", "*", "tags") -> {
                val box = store.box(s[1], s[3])
                ex.sendJson(200, JsonObject().apply {
                    add("tag", box.tags)
                    add("pagination", pagination(request))
                    addProperty("size", box.tags.size())
                })
            }
            m == "GET" && match("deepBoxes", "*", "boxes", "*", "queue") -> {
                val box = store.box(s[1], s[3])
                if (!box.policy.get("canListQueue").asBoolean) throw HttpError(403, "forbidden", "may not list the queue of ${box.name}")
                ex.sendJson(200, contentData(request, store.node(box.queueNodeId)))
            }
            m == "POST" && match("deepBoxes", "*", "boxes", "*", "queue") -> {
                val box = store.box(s[1], s[3])
                if (!box.policy.get("canAddQueue").asBoolean) throw HttpError(403, "forbidden", "may not add to the queue of ${box.name}")
                upload(request, box, store.node(box.queueNodeId))
            }
            m == "POST" && match("deepBoxes", "*", "boxes", "*", "files", "*") -> {
                val box = store.box(s[1], s[3])
                val folder = store.node(s[5])
                if (folder.box !== box || !store.isWithin(folder.nodeId, box.filesNodeId)) {
                    throw HttpError(404, "not_found", "no node ${s[5]} in the files of ${box.name}")
                }
                upload(request, box, folder)
            }
            m == "GET" && match("nodes", "*") -> ex.sendJson(200, contentData(request, store.node(s[1])))
            m == "PUT" && match("nodes", "*") -> update(request, store.node(s[1]))
            m == "DELETE" && match("nodes", "*") -> delete(request, store.node(s[1]))
            m == "POST" && match("nodes", "*", "move") -> {
                val node = store.node(s[1])
                val target = request.json().get("targetParentNodeId")
                    ?.takeIf { !it.isJsonNull }?.asString ?: throw HttpError(400, "bad_request", "targetParentNodeId missing")
                move(node, store.node(target))
                ex.sendEmpty()
            }
            m == "POST" && match("nodes", "*", "link") -> {
                val node = store.node(s[1])
                if (node.type != "file") throw HttpError(400, "bad_request", "only files have links")
                if (!allowed(node, "canShare")) throw HttpError(403, "forbidden", "may not share ${node.name}")
                ex.sendText(200, share(node))
            }
            m == "GET" && match("nodes", "*", "comments") -> {
                val node = store.node(s[1])
                ex.sendJson(200, listing(request, "comments", node.comments, compareBy { it.created }, store::commentJson))
            }
            m == "POST" && match("nodes", "*", "comments") -> {
                val node = store.node(s[1])
                if (!allowed(node, "canComment")) throw HttpError(403, "forbidden", "may not comment on ${node.name}")
                val text = request.text()
                if (text.isBlank()) throw HttpError(400, "bad_request", "empty comment")
                val now = Instant.now()
                val comment = DeepBoxStore.Comment(DeepBoxStore.newId(), text, now, now)
                node.comments.add(comment)
                ex.sendJson(201, store.commentJson(comment))
            }
            m == "PUT" && match("nodes", "*", "comments", "*") -> {
                val comment = comment(store.node(s[1]), s[3])
                val text = request.text()
                if (text.isBlank()) throw HttpError(400, "bad_request", "empty comment")
                comment.text = text
                comment.modified = Instant.now()
                ex.sendEmpty()
            }
            m == "DELETE" && match("nodes", "*", "comments", "*") -> {
                val node = store.node(s[1])
                node.comments.remove(comment(node, s[3]))
                ex.sendEmpty()
            }
            m == "GET" && match("nodes", "*", "shares") -> {
                val node = store.node(s[1])
                ex.sendJson(200, JsonObject().apply {
                    add("shares", node.shares)
                    add("availableRoles", store.roles)
                })
            }
            m == "GET" && match("nodes", "*", "thumbnailUrl") -> {
                val node = store.node(s[1])
                if (node.type != "file" || node.mimeType?.startsWith("image/") != true) {
                    throw HttpError(404, "not_found", "no thumbnail for ${node.name}")
                }
                ex.sendText(200, share(node))
            }
            m == "GET" && match("nodes", "*", "download") -> {
                val node = store.node(s[1])
                if (node.type != "file") throw HttpError(400, "bad_request", "${node.name} is not a file")
                if (!allowed(node, "canDownload")) throw HttpError(403, "forbidden", "may not download ${node.name}")
                val disposition = if (request.param("attachment") == "false") "inline" else "attachment"
                ex.sendBytes(
                    200, node.mimeType ?: "application/octet-stream", node.content ?: ByteArray(0),
                    mapOf("Content-Disposition" to "$disposition; filename*=UTF-8''" + java.net.URLEncoder.encode(node.name, UTF_8).replace("+", "%20"))
                )
            }
            else -> throw HttpError(404, "not_found", "no such route: $m ${request.path}")
        }
    }

    /** Multipart upload: "files" parts, "fileAttributes" JSON, "additionalAnalyzeData" text, "fileTags" JSON array of tag keys. */
    private fun upload(request: StubRequest, box: DeepBoxStore.Box, folder: DeepBoxStore.Node) {
        if (!allowed(folder, "canAddChildren")) throw HttpError(403, "forbidden", "may not add to ${folder.name}")
        val parts = request.multipart()
        val files = parts.filter { it.name == "files" && it.filename != null }
        if (files.isEmpty()) throw HttpError(400, "bad_request", "no files part")
        val attributes = parts.firstOrNull { it.name == "fileAttributes" }?.let { part ->
            parseJson(part.text)?.takeIf { it.isJsonObject }?.asJsonObject
                ?: throw HttpError(400, "bad_request", "fileAttributes is not a JSON object")
        }
        val analyzeData = parts.firstOrNull { it.name == "additionalAnalyzeData" }?.text
        val tags = parts.firstOrNull { it.name == "fileTags" }?.let { part ->
            val keys = parseJson(part.text)?.takeIf { it.isJsonArray }?.asJsonArray
                ?: throw HttpError(400, "bad_request", "fileTags is not a JSON array")
            store.boxTags(box, keys.map { it.asString })
        }
        val now = Instant.now()
        val stored = JsonArray()
        for (file in files) {
            val mimeType = file.contentType?.substringBefore(';')?.trim()?.takeIf { it.isNotEmpty() && it != "application/octet-stream" }
                ?: URLConnection.guessContentTypeFromName(file.filename) ?: "application/octet-stream"
            val node = store.add(DeepBoxStore.Node(
                DeepBoxStore.newId(), file.filename!!, "file", mimeType, folder.nodeId, box, file.data, now, now,
                DeepBoxStore.FILE_POLICY.deepCopy()
            ))
            node.attributes = attributes
            node.documentType = attributes?.get("documentType")?.takeIf { !it.isJsonNull }?.asString
            node.additionalAnalyzeData = analyzeData
            tags?.let { node.tags = it }
            folder.modified = now
            stored.add(store.nodeJson(node))
        }
        request.exchange.sendJson(201, stored)
    }

    /** PUT nodes/{id} with a NodeUpdate: name, parentNodeId (when parentNodeIdModified), analysisStatus. */
    private fun update(request: StubRequest, node: DeepBoxStore.Node) {
        val body = request.json()
        fun value(name: String) = body.get(name)?.takeIf { !it.isJsonNull }
        value("name")?.asString?.let { name ->
            if (!allowed(node, "canRename")) throw HttpError(403, "forbidden", "may not rename ${node.name}")
            if (name.isBlank() || '/' in name) throw HttpError(400, "bad_request", "invalid name '$name'")
            node.name = name
        }
        if (value("parentNodeIdModified")?.asBoolean == true) {
            move(node, store.node(value("parentNodeId")?.asString ?: throw HttpError(400, "bad_request", "parentNodeId missing")))
        }
        value("analysisStatus")?.asString?.let { node.analysisStatus = it }
        node.modified = Instant.now()
        request.exchange.sendEmpty()
    }

    /** DELETE nodes/{id}: purge=false moves it to the trash (no longer listed), purge=true removes it. */
    private fun delete(request: StubRequest, node: DeepBoxStore.Node) {
        val purge = request.param("purge") == "true"
        if (!allowed(node, if (purge) "canPurge" else "canDelete")) throw HttpError(403, "forbidden", "may not delete ${node.name}")
        if (purge) store.purge(node) else node.trashed = true
        request.exchange.sendEmpty()
    }

    private fun move(node: DeepBoxStore.Node, target: DeepBoxStore.Node) {
        if (!allowed(node, "canMoveWithinBox")) throw HttpError(403, "forbidden", "may not move ${node.name}")
        if (target.type != "folder" || target.nodeId == target.box.boxNodeId) throw HttpError(400, "bad_request", "${target.name} is not a folder")
        if (target.box !== node.box && !allowed(node, "canMoveOutOfBox")) throw HttpError(403, "forbidden", "may not move ${node.name} out of its box")
        if (store.isWithin(target.nodeId, node.nodeId)) throw HttpError(400, "bad_request", "cannot move ${node.name} into itself")
        if (!allowed(target, "canAddChildren")) throw HttpError(403, "forbidden", "may not add to ${target.name}")
        node.parentId = target.nodeId
        node.modified = Instant.now()
    }

    private fun parseJson(text: String) = try {
        JsonParser.parseString(text)
    } catch (e: JsonParseException) {
        null
    }

    private fun comment(node: DeepBoxStore.Node, commentId: String) =
        node.comments.firstOrNull { it.commentId == commentId } ?: throw HttpError(404, "not_found", "no comment $commentId")

    private fun contentData(request: StubRequest, node: DeepBoxStore.Node): JsonObject {
        if (!allowed(node, "canListChildren")) throw HttpError(403, "forbidden", "${node.name} has no children to list")
        return listing(request, "nodes", store.children(node.nodeId), nodeOrder(request.param("order")), store::nodeJson).apply {
            add("path", store.pathJson(node))
        }
    }

    /** A token address that serves the node's content without a bearer token. */
    private fun share(node: DeepBoxStore.Node): String {
        val token = DeepBoxStore.newId()
        shared[token] = node.nodeId
        return "$apiUrl/shared/$token"
    }

    private fun sharedContent(request: StubRequest, token: String) {
        val node = shared[token]?.let { store.nodes[it] }?.takeIf { !it.trashed }
            ?: throw HttpError(404, "not_found", "no such link")
        request.exchange.sendBytes(200, node.mimeType ?: "application/octet-stream", node.content ?: ByteArray(0))
    }

    private fun allowed(node: DeepBoxStore.Node, permission: String) = node.policy.get(permission)?.asBoolean == true

    /** The field of "name", "modifiedTime desc", "createdTime desc" ...; unknown fields sort by name. */
    private fun nodeOrder(order: String?): Comparator<DeepBoxStore.Node> = when (order?.substringBefore(' ')) {
        "modifiedTime" -> compareBy { it.modified }
        "createdTime" -> compareBy { it.created }
        "size" -> compareBy { it.content?.size ?: 0 }
        else -> compareBy { it.name.lowercase() }
    }

    /** Sorted by [comparator], reversed for an order ending in " desc", then cut to offset and limit. */
    private fun <T> page(request: StubRequest, items: List<T>, comparator: Comparator<T>): List<T> {
        val sorted = items.sortedWith(if (request.param("order")?.endsWith(" desc") == true) comparator.reversed() else comparator)
        return sorted.drop(offset(request)).take(limit(request))
    }

    /** The requested page of [items] under [key], each written by [json], with the pagination and the full count. */
    private fun <T> listing(request: StubRequest, key: String, items: List<T>, comparator: Comparator<T>, json: (T) -> JsonElement) =
        JsonObject().apply {
            add(key, JsonArray().apply { page(request, items, comparator).forEach { add(json(it)) } })
            add("pagination", pagination(request))
            addProperty("size", items.size)
        }

    private fun pagination(request: StubRequest) = JsonObject().apply {
        addProperty("offset", offset(request))
        addProperty("limit", limit(request))
    }

    private fun offset(request: StubRequest) = request.param("offset")?.toIntOrNull() ?: 0

    private fun limit(request: StubRequest) = request.param("limit")?.toIntOrNull() ?: 50

    private fun error(error: String, message: String?) = JsonObject().apply {
        addProperty("error", error)
        addProperty("message", message)
    }

    private companion object {
        const val API_PATH = "/api/v1/"
    }
}
