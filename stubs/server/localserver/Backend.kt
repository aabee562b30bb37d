// A stand-in for the app's backend (Cloud Functions "api" and Cloud Storage), not the real thing: the state the local
// server keeps in memory (users, works with their thumbs and stroke data, likes, stars, follows, comments, blocks,
// reports, tags, topics, stored files, queued pushes) and what each call of net/service/CloudInterface.kt does to it.
// Results have the shapes of the app's model/ beans and net/gson adapters: no JSON nulls (a null is left out).
package localserver

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import javax.imageio.ImageIO

/** The body of an answer: {"status":..,"message":..,"result":..}; status 200 is success for the app. */
class Answer(val status: Int, val message: String, val result: Any?)

class StoredFile(val contentType: String, val bytes: ByteArray)

class Backend {

    private class User(val uid: String, var name: String?) {
        var bio: String? = null
        var facebook: String? = null
        var instagram: String? = null
        var otherSns: String? = null
        var fcmToken: String? = null
    }

    private class Comment(val cid: String, val uid: String, val name: String, val comment: String,
                          val replyUid: String?, val replyCid: String?, val createdAt: Long)

    private class Work(val pid: String, val uid: String, var imageId: String, var name: String, var text: String,
                       val signature: Boolean, val topic: String, var tags: List<String>, val createdAt: Long) {
        /** uid -> time of the like / star, in the order they came */
        val likes = LinkedHashMap<String, Long>()
        val stars = LinkedHashMap<String, Long>()
        val comments = ArrayList<Comment>()
        val score: Int get() = likes.size + 2 * stars.size + comments.size
    }

    private class Topic(val tid: String, val title: Map<String, String>, val subTitle: Map<String, String>,
                        val content: Map<String, String>, val paper: Boolean, val background: Boolean,
                        val valid: Boolean, val color: String, val colors: List<String>, val createdAt: Long)

    private val users = LinkedHashMap<String, User>()
    private val works = LinkedHashMap<String, Work>()
    private val tags = LinkedHashMap<String, Map<String, String>>()
    private val topics = LinkedHashMap<String, Topic>()
    /** uid -> (uid followed -> time) */
    private val following = HashMap<String, LinkedHashMap<String, Long>>()
    /** uid -> (uid blocked -> time) */
    private val blocks = HashMap<String, LinkedHashMap<String, Long>>()
    private val reports = ArrayList<Map<String, String>>()
    /** storage object name (e.g. posts/thumb/{imageId}) -> bytes */
    private val files = HashMap<String, StoredFile>()
    /** key answered by posts-block -> (uid, first half of a split source) */
    private val sourceBlocks = HashMap<String, Pair<String, ByteArray>>()
    /** FCM token -> data of the pushes not yet delivered */
    private val pushes = HashMap<String, MutableList<Map<String, String>>>()
    private var lastTime = 0L

    init {
        // The built-in topic of config/NetConfig.kt (FREE_CREATE_TID / FREE_CREATE_JSON), which works without a topic
        // are posted under.
        addTopic(Topic(FREE_CREATE_TID,
            mapOf("en" to "Freedom to create", "zh" to "自由創作", "zhCN" to "自由创作"),
            mapOf("en" to "SketchOne", "zh" to "SketchOne", "zhCN" to "SketchOne"),
            mapOf("en" to "No subjects limited, Show your creativity and talent", "zh" to "無題材限制，盡情發揮你的創意",
                "zhCN" to "无题材限制，尽情发挥你的创意"),
            paper = false, background = true, valid = true, color = "#FFFFFF", colors = emptyList(),
            createdAt = 1590390079053L))
        tags["#art"] = mapOf("en" to "# Art", "zh" to "# 藝術", "zhCN" to "# 艺术")
        tags["#outfit"] = mapOf("en" to "# Outfit", "zh" to "# 穿搭", "zhCN" to "# 穿搭")
        tags["#interesting"] = mapOf("en" to "# Interesting", "zh" to "# 有趣", "zhCN" to "# 有趣")
        tags["#animal"] = mapOf("en" to "# Animal", "zh" to "# 動物", "zhCN" to "# 动物")
        tags["#landscape"] = mapOf("en" to "# Landscape", "zh" to "# 風景", "zhCN" to "# 风景")
    }

    /** A topic as the app's makers would add one (the app has no call for it); texts in English only. */
    fun addTopic(tid: String, title: String, colors: List<String> = emptyList(), paper: Boolean = false) =
        synchronized(this) {
            addTopic(Topic(tid, mapOf("en" to title), mapOf("en" to "$title sub"), mapOf("en" to "$title content"),
                paper, background = false, valid = true, color = "#FF325A", colors = colors, createdAt = now()))
        }

    private fun addTopic(topic: Topic) {
        topics[topic.tid] = topic
        // a topic that says it has art gets a plain image of its colour
        if (topic.paper) files["topics/paper/${topic.tid}"] = StoredFile("image/png", solidPng(topic.color))
        if (topic.background) files["topics/background/${topic.tid}"] = StoredFile("image/png", solidPng(topic.color))
    }

    private fun solidPng(color: String): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.decode(color.replace("#", "0x"))
        g.fillRect(0, 0, image.width, image.height)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Milliseconds, never the same twice, so createdAt cursors never split two works. */
    private fun now(): Long {
        lastTime = maxOf(System.currentTimeMillis(), lastTime + 1)
        return lastTime
    }

    private fun newId(): String = UUID.randomUUID().toString().replace("-", "")

    private fun ok(result: Any?) = Answer(200, "ok", result)

    private fun fail(status: Int, message: String) = Answer(status, message, null)

    private val badToken get() = fail(401, "invalid token")

    /** The user a valid token names, made on first sight with the token's name. */
    private fun signedIn(tk: String?): User? {
        val token = parseIdToken(tk) ?: return null
        return users.getOrPut(token.uid) { User(token.uid, token.name?.takeIf { it.isNotBlank() }) }
    }

    // ---------------------------------------------------------------------------------------------------- lists

    private fun visible(viewer: String?): List<Work> {
        val blocked = viewer?.let { blocks[it] }
        return works.values.filter { blocked == null || !blocked.containsKey(it.uid) }
    }

    private fun limit(q: Map<String, String>) = q["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: PAGE

    /** Newest first, strictly older than the offset (a createdAt) when there is one. */
    private fun newest(list: List<Work>, q: Map<String, String>): List<Work> {
        val offset = q["offset"]?.toLongOrNull()
        return list.sortedByDescending { it.createdAt }.filter { offset == null || it.createdAt < offset }.take(limit(q))
    }

    private val byScore = compareByDescending<Work> { it.score }.thenByDescending { it.createdAt }

    private fun workJson(w: Work, viewer: String?): MutableMap<String, Any> = linkedMapOf(
        "pid" to w.pid, "uid" to w.uid, "imageId" to w.imageId, "name" to w.name, "text" to w.text,
        "likeCount" to w.likes.size, "starCount" to w.stars.size, "commentCount" to w.comments.size,
        "liked" to (viewer != null && w.likes.containsKey(viewer)),
        "starred" to (viewer != null && w.stars.containsKey(viewer)),
        "signature" to w.signature, "createdAt" to w.createdAt)

    fun recent(q: Map<String, String>) = ok(newest(visible(q["uid"]), q).map { workJson(it, q["uid"]) })

    /** The best-liked works of the last week, and the users whose works got the most likes. */
    fun hot(q: Map<String, String>): Answer {
        val viewer = q["uid"]
        val list = visible(viewer)
        val since = System.currentTimeMillis() - WEEK
        val posts = list.filter { it.createdAt >= since }.sortedWith(byScore).take(PAGE).map { workJson(it, viewer) }
        val authors = list.groupBy { it.uid }
        val hotUsers = authors.keys.mapNotNull { users[it] }
            .sortedWith(compareByDescending<User> { likesOf(it.uid) }.thenByDescending { authors[it.uid]!!.size })
            .take(PAGE)
            .map { u ->
                userJson(u).apply { authors[u.uid]!!.maxByOrNull { it.createdAt }?.let { put("imageId", it.imageId) } }
            }
        return ok(mapOf("users" to hotUsers, "posts" to posts))
    }

    fun random(q: Map<String, String>) =
        ok(visible(q["uid"]).shuffled().take(PAGE).map { workJson(it, q["uid"]) })

    /** type=month: the best-liked works of the last 30 days. */
    fun ranking(q: Map<String, String>): Answer {
        val since = System.currentTimeMillis() - if (q["type"] == "month") MONTH else WEEK
        return ok(visible(null).filter { it.createdAt >= since }.sortedWith(byScore).take(PAGE).map { workJson(it, null) })
    }

    /** type=new: newest first; type=hot: best-liked first. Both page on the createdAt of the last item. */
    fun tagWorks(tag: String, q: Map<String, String>): Answer {
        val viewer = q["uid"]
        val list = visible(viewer).filter { tag in it.tags }
        val page = if (q["type"] == "hot") {
            val sorted = list.sortedWith(byScore)
            val offset = q["offset"]?.toLongOrNull()
            val from = if (offset == null) 0 else sorted.indexOfFirst { it.createdAt == offset } + 1
            if (from == 0 && offset != null) emptyList() else sorted.drop(from).take(limit(q))
        } else newest(list, q)
        return ok(page.map { workJson(it, viewer) })
    }

    /** Ordered by "order" (createdAt for new, likes with createdAt as the fraction for hot), below the offset. */
    fun topicWorks(tid: String, q: Map<String, String>): Answer {
        val viewer = q["uid"]
        val hot = q["type"] == "hot"
        val offset = q["offset"]?.toBigDecimalOrNull()?.toDouble()
        val page = visible(viewer).filter { it.topic == tid }
            .map { it to if (hot) it.score + it.createdAt / 1e13 else it.createdAt.toDouble() }
            .filter { offset == null || it.second < offset }
            .sortedByDescending { it.second }
            .take(limit(q))
        return ok(page.map { (w, order) -> workJson(w, viewer).apply { put("order", order) } })
    }

    fun userPosts(uid: String, q: Map<String, String>) = ok(newest(works.values.filter { it.uid == uid }, q).map { workJson(it, null) })

    /** The works uid starred, newest star first, paged on the star's time. */
    fun stars(uid: String, q: Map<String, String>): Answer {
        val offset = q["offset"]?.toLongOrNull()
        val page = works.values.mapNotNull { w -> w.stars[uid]?.let { w to it } }
            .filter { offset == null || it.second < offset }
            .sortedByDescending { it.second }
            .take(limit(q))
        return ok(page.map { (w, at) ->
            linkedMapOf("pid" to w.pid, "uid" to w.uid, "imageId" to w.imageId, "name" to w.name,
                "createdAt" to at, "originCreatedAt" to w.createdAt)
        })
    }

    /** The newest works of the users uid follows. */
    fun dynamics(uid: String): Answer {
        val followed = following[uid] ?: emptyMap<String, Long>()
        return ok(newest(visible(uid).filter { followed.containsKey(it.uid) }, emptyMap()).map { workJson(it, uid) })
    }

    // ---------------------------------------------------------------------------------------------------- works

    fun workDetails(pid: String): Answer {
        val w = works[pid] ?: return fail(404, "not found")
        return ok(workJson(w, null).apply {
            remove("liked")
            remove("starred")
            put("likes", w.likes.keys.toList())
            put("stars", w.stars.keys.toList())
            put("tags", w.tags.mapNotNull { id -> tags[id]?.let { mapOf("id" to id, "i18n" to it) } })
            topics[w.topic]?.let { put("topic", topicJson(it)) }
            put("comments", w.comments.map { c ->
                linkedMapOf<String, Any>("cid" to c.cid, "uid" to c.uid, "name" to c.name, "comment" to c.comment,
                    "createdAt" to c.createdAt).apply {
                    c.replyUid?.let { put("replyUid", it) }
                    c.replyCid?.let { put("replyCid", it) }
                }
            })
        })
    }

    /** The first half of a large source; postWork joins it with block=key. */
    fun postSourceBlock(tk: String, body: ByteArray): Answer {
        val user = signedIn(tk) ?: return badToken
        if (body.isEmpty()) return fail(400, "empty block")
        val key = newId()
        sourceBlocks[key] = user.uid to body
        return ok(key)
    }

    fun postWork(uid: String, tk: String?, block: String?, parts: Map<String, Part>): Answer {
        val user = signedIn(tk) ?: return badToken
        if (user.uid != uid) return fail(403, "not your account")
        val thumb = parts["thumb"] ?: return fail(400, "no thumb")
        var source = parts["source"]?.bytes ?: return fail(400, "no source")
        if (!block.isNullOrEmpty()) {
            val first = sourceBlocks[block]?.takeIf { it.first == uid } ?: return fail(400, "unknown block")
            sourceBlocks.remove(block)
            source = first.second + source
        }
        val topic = parts["topic"]?.text?.takeIf { it.isNotEmpty() } ?: FREE_CREATE_TID
        val w = Work(newId(), uid, newId(), workName(parts, user), parts["text"]?.text ?: "",
            parts["signature"]?.text == "true", topic, parseTags(parts["tags"]?.text), now())
        storeWorkFiles(w.imageId, thumb, source)
        works[w.pid] = w
        return ok(w.pid)
    }

    /** New thumb and source under a new imageId, so viewers fetch the source again; signature and topic stay. */
    fun modifyWork(pid: String, tk: String?, parts: Map<String, Part>): Answer {
        val user = signedIn(tk) ?: return badToken
        val w = works[pid] ?: return fail(404, "not found")
        if (w.uid != user.uid) return fail(403, "not your work")
        val thumb = parts["thumb"] ?: return fail(400, "no thumb")
        val source = parts["source"]?.bytes ?: return fail(400, "no source")
        removeWorkFiles(w.imageId)
        w.imageId = newId()
        storeWorkFiles(w.imageId, thumb, source)
        w.name = workName(parts, user)
        parts["text"]?.let { w.text = it.text }
        parts["tags"]?.let { w.tags = parseTags(it.text) }
        return ok(w.pid)
    }

    fun deleteWork(pid: String, tk: String?): Answer {
        val user = signedIn(tk) ?: return badToken
        val w = works[pid] ?: return fail(404, "not found")
        if (w.uid != user.uid) return fail(403, "not your work")
        works.remove(pid)
        removeWorkFiles(w.imageId)
        return ok(pid)
    }

    private fun workName(parts: Map<String, Part>, user: User) =
        parts["name"]?.text?.takeIf { it.isNotEmpty() } ?: user.name ?: ""

    /** A Kotlin Set.toString() such as "[#art, #outfit]". */
    private fun parseTags(text: String?): List<String> =
        text?.trim()?.removePrefix("[")?.removeSuffix("]")?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct()
            ?: emptyList()

    private fun storeWorkFiles(imageId: String, thumb: Part, source: ByteArray) {
        files["posts/thumb/$imageId"] = StoredFile(thumb.contentType ?: "image/webp", thumb.bytes)
        files["posts/source/$imageId"] = StoredFile("application/octet-stream", source)
    }

    private fun removeWorkFiles(imageId: String) {
        files.remove("posts/thumb/$imageId")
        files.remove("posts/source/$imageId")
    }

    /** Likes and stars answer the work's new count. */
    fun like(pid: String, tk: String?, add: Boolean) = mark(pid, tk, add, "user_like") { it.likes }

    fun star(pid: String, tk: String?, add: Boolean) = mark(pid, tk, add, "user_star") { it.stars }

    private fun mark(pid: String, tk: String?, add: Boolean, pushType: String, set: (Work) -> MutableMap<String, Long>): Answer {
        val user = signedIn(tk) ?: return badToken
        val w = works[pid] ?: return fail(404, "not found")
        val marks = set(w)
        if (!add) {
            marks.remove(user.uid)
        } else if (!marks.containsKey(user.uid)) {
            marks[user.uid] = now()
            push(w.uid, user.uid, "type" to pushType, "name" to (user.name ?: ""), "targetPid" to pid, "imageId" to w.imageId)
        }
        return ok(marks.size)
    }

    /** A comment, or a reply when replyUid / replyCid are given; answers the new cid. */
    fun comment(pid: String, tk: String?, form: Map<String, String>): Answer {
        val user = signedIn(tk) ?: return badToken
        val w = works[pid] ?: return fail(404, "not found")
        val text = form["comment"]?.takeIf { it.isNotBlank() } ?: return fail(400, "no comment")
        val name = form["name"]?.takeIf { it.isNotEmpty() } ?: user.name ?: ""
        val replyUid = form["replyUid"]?.takeIf { it.isNotEmpty() }
        val c = Comment(newId(), user.uid, name, text, replyUid, form["replyCid"]?.takeIf { it.isNotEmpty() }, now())
        w.comments.add(c)
        val data = arrayOf("name" to name, "targetPid" to pid, "targetCid" to c.cid, "imageId" to w.imageId, "comment" to text)
        if (replyUid != null) push(replyUid, user.uid, "type" to "user_reply", *data)
        if (replyUid != w.uid) push(w.uid, user.uid, "type" to "user_comment", *data)
        return ok(c.cid)
    }

    /** By the one who wrote it or the work's owner. */
    fun deleteComment(pid: String, cid: String, tk: String?): Answer {
        val user = signedIn(tk) ?: return badToken
        val w = works[pid] ?: return fail(404, "not found")
        val c = w.comments.firstOrNull { it.cid == cid } ?: return fail(404, "not found")
        if (c.uid != user.uid && w.uid != user.uid) return fail(403, "not your comment")
        w.comments.remove(c)
        return ok(cid)
    }

    fun report(form: Map<String, String>): Answer {
        val pid = form["pid"]?.takeIf { it.isNotEmpty() } ?: return fail(400, "no pid")
        if (!works.containsKey(pid)) return fail(404, "not found")
        reports.add(form + ("createdAt" to now().toString()))
        return ok(true)
    }

    /** The reports held, oldest first (as the makers would read them; the app has no call for it). */
    fun reportList(): List<Map<String, String>> = reports.toList()

    // ---------------------------------------------------------------------------------------------------- users

    private fun likesOf(uid: String) = works.values.sumOf { if (it.uid == uid) it.likes.size else 0 }

    private fun postsOf(uid: String) = works.values.count { it.uid == uid }

    private fun followersOf(uid: String) = following.count { it.value.containsKey(uid) }

    /** uid, name, bio and level (one more for every 100 likes the user's works got). */
    private fun userJson(u: User): MutableMap<String, Any> = linkedMapOf<String, Any>("uid" to u.uid, "name" to (u.name ?: "")).apply {
        u.bio?.let { put("bio", it) }
        put("level", 1 + likesOf(u.uid) / 100)
        put("likes", likesOf(u.uid))
        put("posts", postsOf(u.uid))
    }

    /** A uid never seen answers an empty profile (no name, so the app keeps the sign-in name). */
    fun profile(uid: String, q: Map<String, String>): Answer {
        val u = users[uid]
        val result = linkedMapOf<String, Any>("uid" to uid)
        u?.name?.let { result["name"] = it }
        u?.bio?.let { result["bio"] = it }
        u?.facebook?.let { result["facebook"] = it }
        u?.instagram?.let { result["instagram"] = it }
        u?.otherSns?.let { result["otherSns"] = it }
        result["posts"] = postsOf(uid)
        result["followers"] = followersOf(uid)
        result["following"] = following[uid]?.size ?: 0
        result["likes"] = likesOf(uid)
        result["isFollower"] = q["myUid"]?.let { following[it]?.containsKey(uid) } ?: false
        result["signature"] = files.containsKey("signature/$uid")
        return ok(result)
    }

    /** Text fields that are sent change; avatar and signature files replace the stored ones; fcmToken registers. */
    fun putProfile(tk: String, parts: Map<String, Part>): Answer {
        val user = signedIn(tk) ?: return badToken
        parts["name"]?.let { user.name = it.text }
        parts["bio"]?.let { user.bio = it.text }
        parts["facebook"]?.let { user.facebook = it.text }
        parts["instagram"]?.let { user.instagram = it.text }
        parts["otherSns"]?.let { user.otherSns = it.text }
        parts["avatar"]?.let { files["avatar/${user.uid}"] = StoredFile(it.contentType ?: "image/webp", it.bytes) }
        parts["signature"]?.let { files["signature/${user.uid}"] = StoredFile(it.contentType ?: "image/webp", it.bytes) }
        parts["fcmToken"]?.text?.takeIf { it.isNotEmpty() }?.let { token ->
            // a device's token belongs to whoever signed in on it last
            users.values.filter { it.fcmToken == token }.forEach { it.fcmToken = null }
            user.fcmToken = token
        }
        return ok(user.uid)
    }

    private fun followJson(uid: String) = users[uid]?.let { u ->
        linkedMapOf<String, Any>("uid" to uid, "name" to (u.name ?: ""), "level" to 1 + likesOf(uid) / 100).apply {
            u.bio?.let { put("bio", it) }
        }
    }

    fun followingList(uid: String) =
        ok(following[uid]?.entries?.sortedByDescending { it.value }?.mapNotNull { followJson(it.key) } ?: emptyList<Any>())

    fun followerList(uid: String) =
        ok(following.mapNotNull { (who, set) -> set[uid]?.let { who to it } }.sortedByDescending { it.second }
            .mapNotNull { followJson(it.first) })

    fun follow(uid: String, tk: String?, add: Boolean): Answer {
        val user = signedIn(tk) ?: return badToken
        if (uid == user.uid) return fail(400, "cannot follow yourself")
        val set = following.getOrPut(user.uid) { LinkedHashMap() }
        if (!add) {
            set.remove(uid)
        } else if (!set.containsKey(uid)) {
            if (!users.containsKey(uid)) return fail(404, "no such user")
            set[uid] = now()
            push(uid, user.uid, "type" to "user_follow", "name" to (user.name ?: ""))
        }
        return ok(uid)
    }

    fun block(uid: String, tk: String?, add: Boolean): Answer {
        val user = signedIn(tk) ?: return badToken
        if (uid == user.uid) return fail(400, "cannot block yourself")
        val set = blocks.getOrPut(user.uid) { LinkedHashMap() }
        if (!add) {
            set.remove(uid)
        } else if (!set.containsKey(uid)) {
            if (!users.containsKey(uid)) return fail(404, "no such user")
            set[uid] = now()
        }
        return ok(uid)
    }

    fun blockList(tk: String): Answer {
        val user = signedIn(tk) ?: return badToken
        val list = blocks[user.uid]?.entries?.sortedByDescending { it.value }?.mapNotNull { users[it.key] } ?: emptyList()
        return ok(list.map { u ->
            userJson(u).apply {
                put("followers", followersOf(u.uid))
                put("following", following[u.uid]?.size ?: 0)
            }
        })
    }

    // ---------------------------------------------------------------------------------------------------- topics, tags

    private fun topicJson(t: Topic): MutableMap<String, Any> = linkedMapOf(
        "tid" to t.tid, "paper" to t.paper, "valid" to t.valid, "background" to t.background, "color" to t.color,
        "posts" to works.values.count { it.topic == t.tid }, "title" to t.title, "subTitle" to t.subTitle,
        "content" to t.content, "colors" to t.colors, "createdAt" to t.createdAt)

    fun tagList() = ok(tags.map { (id, i18n) -> mapOf("id" to id, "i18n" to i18n) })

    /** type=hot: most works first; otherwise newest first. */
    fun topicList(type: String?): Answer {
        val list = topics.values.filter { it.valid }.map { topicJson(it) }
        return ok(if (type == "hot") list.sortedByDescending { it["posts"] as Int } else list.sortedByDescending { it["createdAt"] as Long })
    }

    fun topicInfo(tid: String) = topics[tid]?.let { ok(topicJson(it)) } ?: fail(404, "not found")

    /** The topics with most works first, each with its newest works. */
    fun hotTopicList(q: Map<String, String>): Answer {
        val viewer = q["uid"]
        val list = visible(viewer)
        return ok(topics.values.filter { it.valid }.map { t ->
            topicJson(t).apply {
                put("data", list.filter { it.topic == t.tid }.sortedByDescending { it.createdAt }.take(TOPIC_ROW)
                    .map { workJson(it, viewer).apply { remove("text") } })
            }
        }.sortedByDescending { it["posts"] as Int })
    }

    // ---------------------------------------------------------------------------------------------------- files, pushes

    fun file(name: String): StoredFile? = files[name]

    private fun push(toUid: String, fromUid: String, vararg data: Pair<String, String>) {
        if (toUid == fromUid) return
        val token = users[toUid]?.fcmToken ?: return
        pushes.getOrPut(token) { ArrayList() }.add(linkedMapOf(*data, "targetUid" to fromUid, "timestamp" to now().toString()))
    }

    /** The pushes queued for an FCM token, removed as they are handed out. */
    fun takePushes(token: String): List<Map<String, String>> = pushes.remove(token) ?: emptyList()

    companion object {
        /** config/NetConfig.kt FREE_CREATE_TID */
        const val FREE_CREATE_TID = "-M89cfjlWRwsrgIyGaD1"
        /** config/CommonConfig.kt PAGE_LIMIT */
        const val PAGE = 30
        private const val TOPIC_ROW = 10
        private const val WEEK = 7L * 24 * 3600 * 1000
        private const val MONTH = 30L * 24 * 3600 * 1000
    }
}
