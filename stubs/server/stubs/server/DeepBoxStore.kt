// Replacement of the DeepBox server's data (for DeepBoxApiStub): the user, DeepBoxes, boxes with their
// tags, and the node tree of each box (box node -> "files" and "queue" folders -> folders and files with
// their content, comments and shares), held in memory and loaded from a seed file
// (stubs/server/deepbox-seed.json). Written as JSON in the shapes the app's Gson models read.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

class DeepBoxStore(seed: JsonObject) {

    class Box(
        val deepBoxNodeId: String,
        val boxNodeId: String,
        var name: String,
        val companyId: String?,
        val unitId: String?,
        val policy: JsonObject,
        val tags: JsonArray,
        val filesNodeId: String,
        val queueNodeId: String
    )

    class DeepBox(val deepBoxNodeId: String, val name: String, val companyId: String?, val policy: JsonObject, val boxes: MutableList<Box>)

    class Node(
        val nodeId: String,
        var name: String,
        val type: String,
        var mimeType: String?,
        var parentId: String?,
        val box: Box,
        var content: ByteArray?,
        val created: Instant,
        var modified: Instant,
        var policy: JsonObject
    ) {
        var documentType: String? = null
        var analysisStatus: String? = null
        var tags = JsonArray()
        var additionalAnalyzeData: String? = null
        var attributes: JsonObject? = null
        var trashed = false
        val comments = ArrayList<Comment>()
        val shares = JsonArray()
    }

    class Comment(val commentId: String, var text: String, val created: Instant, var modified: Instant)

    val user: JsonObject = seed.getAsJsonObject("user")
    val roles: JsonArray = seed.getAsJsonArray("roles") ?: JsonArray()
    /** The document types analysis offers, {"id", "name"} each. */
    val documentTypes: JsonArray = seed.getAsJsonArray("documentTypes") ?: JsonArray()
    val deepBoxes = ArrayList<DeepBox>()
    /** Every node by id, in the order made (the order of a listing before sorting). */
    val nodes = LinkedHashMap<String, Node>()

    init {
        val now = Instant.now()
        for (deepBoxSeed in seed.getAsJsonArray("deepBoxes")) {
            val d = deepBoxSeed.asJsonObject
            val deepBox = DeepBox(
                d.get("deepBoxNodeId").asString, d.get("name").asString, d.get("companyId")?.asString,
                merge(DEEPBOX_POLICY, d.getAsJsonObject("boxPolicy")), ArrayList()
            )
            deepBoxes.add(deepBox)
            for (boxSeed in d.getAsJsonArray("boxes")) {
                val b = boxSeed.asJsonObject
                val boxPolicy = merge(BOX_POLICY, b.getAsJsonObject("boxPolicy"))
                val box = Box(
                    deepBox.deepBoxNodeId, b.get("boxNodeId").asString, b.get("name").asString, deepBox.companyId,
                    b.get("unitId")?.asString, boxPolicy, b.getAsJsonArray("tags") ?: JsonArray(),
                    b.get("filesNodeId")?.asString ?: newId(), b.get("queueNodeId")?.asString ?: newId()
                )
                deepBox.boxes.add(box)
                add(Node(box.boxNodeId, box.name, "folder", null, null, box, null, now, now, rootPolicy(false)))
                add(Node(box.filesNodeId, "files", "folder", null, box.boxNodeId, box, null, now, now,
                    rootPolicy(boxPolicy.get("canAddFilesRoot").asBoolean)))
                add(Node(box.queueNodeId, "queue", "folder", null, box.boxNodeId, box, null, now, now,
                    rootPolicy(boxPolicy.get("canAddQueue").asBoolean)))
                b.getAsJsonArray("files")?.forEach { seedNode(it.asJsonObject, box.filesNodeId, box, now) }
                b.getAsJsonArray("queue")?.forEach { seedNode(it.asJsonObject, box.queueNodeId, box, now) }
            }
        }
    }

    private fun seedNode(s: JsonObject, parentId: String, box: Box, now: Instant) {
        val type = s.get("type")?.asString ?: "file"
        val content = s.get("contentBase64")?.asString?.let { Base64.getDecoder().decode(it) }
            ?: s.get("content")?.asString?.toByteArray()
            ?: if (type == "file") ByteArray(0) else null
        val node = add(Node(
            s.get("nodeId")?.asString ?: newId(), s.get("name").asString, type, s.get("mimeType")?.asString,
            parentId, box, content, now, now, merge(if (type == "folder") FOLDER_POLICY else FILE_POLICY, s.getAsJsonObject("policy"))
        ))
        node.documentType = s.get("documentType")?.asString
        node.tags = boxTags(box, s.getAsJsonArray("tags")?.map { it.asString } ?: emptyList())
        s.getAsJsonArray("comments")?.forEach { node.comments.add(Comment(newId(), it.asString, now, now)) }
        s.getAsJsonArray("shares")?.forEach { share ->
            val sh = share.asJsonObject
            node.shares.add(JsonObject().apply {
                addProperty("shareId", newId())
                addProperty("displayName", sh.get("displayName").asString)
                addProperty("email", sh.get("email").asString)
                // the user shared with, as the app shows it: initials from the display name
                add("withUser", JsonObject().apply {
                    val name = sh.get("displayName").asString
                    addProperty("displayName", name)
                    addProperty("me", false)
                    addProperty("initials", name.split(" ").filter { it.isNotEmpty() }.joinToString("") { it.take(1).uppercase() })
                })
                add("role", roles.firstOrNull { it.asJsonObject.get("roleId").asString == sh.get("roleId").asString })
                add("created", timeUser(now))
                add("policy", JsonObject().apply { addProperty("canDelete", true); addProperty("canEdit", true) })
            })
        }
        s.getAsJsonArray("children")?.forEach { seedNode(it.asJsonObject, node.nodeId, box, now) }
    }

    fun add(node: Node): Node {
        nodes[node.nodeId] = node
        return node
    }

    fun box(deepBoxNodeId: String, boxNodeId: String): Box =
        deepBoxes.firstOrNull { it.deepBoxNodeId == deepBoxNodeId }?.boxes?.firstOrNull { it.boxNodeId == boxNodeId }
            ?: throw HttpError(404, "not_found", "no box $boxNodeId in DeepBox $deepBoxNodeId")

    fun node(nodeId: String): Node =
        nodes[nodeId]?.takeIf { !it.trashed } ?: throw HttpError(404, "not_found", "no node $nodeId")

    fun children(nodeId: String): List<Node> = nodes.values.filter { it.parentId == nodeId && !it.trashed }

    /** The tags of [box] with these keys; a key the box lacks (a personal tag) is added to it, the key as its name. */
    fun boxTags(box: Box, keys: List<String>): JsonArray = JsonArray().apply {
        for (key in keys) {
            add(box.tags.firstOrNull { it.asJsonObject.get("key").asString == key }
                ?: JsonObject().apply { addProperty("key", key); addProperty("displayName", key) }.also { box.tags.add(it) })
        }
    }

    /** True when [nodeId] is [ancestorId] or lies below it. */
    fun isWithin(nodeId: String?, ancestorId: String): Boolean {
        var id = nodeId
        while (id != null) {
            if (id == ancestorId) return true
            id = nodes[id]?.parentId
        }
        return false
    }

    /** Removes a node and everything below it. */
    fun purge(node: Node) {
        nodes.values.filter { it.parentId == node.nodeId }.forEach { purge(it) }
        nodes.remove(node.nodeId)
    }

    // region JSON in the shapes of ch.abacus.android.deepscan.models

    fun userContext() = JsonObject().apply {
        addProperty("displayName", user.get("displayName").asString)
        addProperty("me", true)
        addProperty("initials", user.get("initials").asString)
        addProperty("hue", user.get("hue").asInt)
    }

    fun timeUser(time: Instant) = JsonObject().apply {
        addProperty("time", formatTime(time))
        add("user", userContext())
    }

    fun me() = user.deepCopy().apply {
        if (!has("mainDeepBox")) addProperty("mainDeepBox", deepBoxes.first().deepBoxNodeId)
        if (!has("mainBox")) addProperty("mainBox", deepBoxes.first().boxes.first().boxNodeId)
    }

    fun boxJson(box: Box) = JsonObject().apply {
        addProperty("deepBoxNodeId", box.deepBoxNodeId)
        addProperty("boxNodeId", box.boxNodeId)
        addProperty("name", box.name)
        add("boxPolicy", box.policy)
        addProperty("companyId", box.companyId)
        addProperty("unitId", box.unitId)
    }

    fun deepBoxJson(deepBox: DeepBox) = JsonObject().apply {
        addProperty("deepBoxNodeId", deepBox.deepBoxNodeId)
        addProperty("name", deepBox.name)
        add("boxPolicy", deepBox.policy)
        addProperty("companyId", deepBox.companyId)
        add("boxes", JsonArray().apply { deepBox.boxes.forEach { add(boxJson(it)) } })
    }

    fun nodeJson(node: Node) = JsonObject().apply {
        addProperty("nodeId", node.nodeId)
        addProperty("name", node.name)
        addProperty("mimeType", node.mimeType)
        addProperty("type", node.type)
        add("ownerUser", userContext())
        add("created", timeUser(node.created))
        add("modified", timeUser(node.modified))
        add("policy", node.policy)
        addProperty("hasShares", node.shares.size() > 0)
        addProperty("hasAccesses", false)
        node.content?.let { addProperty("size", it.size) }
        addProperty("analysisStatus", node.analysisStatus)
        addProperty("documentType", node.documentType)
        add("tags", node.tags)
    }

    /** The path from the box's "files" or "queue" folder down to [node]. */
    fun pathJson(node: Node) = JsonObject().apply {
        val segments = ArrayList<JsonElement>()
        var current: Node? = node
        while (current != null && current.nodeId != current.box.boxNodeId) {
            segments.add(0, JsonObject().apply {
                addProperty("nodeId", current!!.nodeId)
                addProperty("name", current!!.name)
                addProperty("mimeType", current!!.mimeType)
                addProperty("type", current!!.type)
                add("policy", current!!.policy)
                addProperty("hasShares", current!!.shares.size() > 0)
            })
            current = current.parentId?.let { nodes[it] }
        }
        add("segments", JsonArray().apply { segments.forEach { add(it) } })
    }

    fun commentJson(comment: Comment) = JsonObject().apply {
        addProperty("commentId", comment.commentId)
        add("created", timeUser(comment.created))
        add("modified", timeUser(comment.modified))
        add("commentPolicy", JsonObject().apply { addProperty("canPurge", true); addProperty("canEdit", true) })
        addProperty("text", comment.text)
    }

    // endregion

    companion object {
        fun newId(): String = UUID.randomUUID().toString()

        /** ISO-8601 UTC with milliseconds, e.g. 2024-03-05T10:15:30.123Z. */
        fun formatTime(time: Instant): String = time.truncatedTo(ChronoUnit.MILLIS).toString().let {
            if (it.length == 20) it.dropLast(1) + ".000Z" else it
        }

        private fun policy(vararg pairs: Pair<String, Boolean>) = JsonObject().apply { pairs.forEach { addProperty(it.first, it.second) } }

        val DEEPBOX_POLICY = policy(
            "canPurge" to true, "canRename" to true, "canCreateBox" to true, "canListQueue" to true,
            "canAccessFiles" to true, "canAccessTrash" to true
        )
        val BOX_POLICY = policy(
            "canListQueue" to true, "canAddQueue" to true, "canPurge" to true, "canRename" to true, "canShare" to true,
            "canAdminKeys" to true, "canCreateBox" to true, "canListFilesRoot" to true, "canAddFilesRoot" to true,
            "canAccessTrash" to true
        )
        val FOLDER_POLICY = policy(
            "canListChildren" to true, "canAddChildren" to true, "canMoveWithinBox" to true, "canMoveOutOfBox" to false,
            "canDelete" to true, "canPurge" to true, "canRevert" to false, "canDownload" to false, "canReadNodeInfo" to true,
            "canRename" to true, "canShare" to true, "canComment" to true, "canMoveToInbox" to true
        )
        val FILE_POLICY = policy(
            "canListChildren" to false, "canAddChildren" to false, "canMoveWithinBox" to true, "canMoveOutOfBox" to false,
            "canDelete" to true, "canPurge" to true, "canRevert" to false, "canDownload" to true, "canReadNodeInfo" to true,
            "canRename" to true, "canShare" to true, "canComment" to true, "canMoveToInbox" to true
        )

        /** The box node and its "files" and "queue" folders: listed, never renamed, moved or deleted. */
        fun rootPolicy(canAddChildren: Boolean) = merge(FOLDER_POLICY, policy(
            "canAddChildren" to canAddChildren, "canMoveWithinBox" to false, "canDelete" to false, "canPurge" to false,
            "canRename" to false, "canShare" to false, "canMoveToInbox" to false
        ))

        fun merge(defaults: JsonObject, overrides: JsonObject?) = defaults.deepCopy().apply {
            overrides?.entrySet()?.forEach { (k, v) -> add(k, v) }
        }
    }
}
