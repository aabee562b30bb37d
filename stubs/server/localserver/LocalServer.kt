// A stand-in for the app's backend (Cloud Functions "api", Cloud Storage and the FCM sender), not the real thing: a
// small HTTP server on loopback. Cloud calls come to {base}/api/... (the ak query is ignored), files to
// {base}/v0/b/<bucket>/o/<%2F-encoded name>?alt=media, and GET {base}/push/{fcmToken} hands the queued pushes of a
// device to the push stand-in. Every api answer is HTTP 200 with {"status":..,"message":..,"result":..}.
package localserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.zaldelia.ixtafen.custom.canvas.BuildConfig
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LocalServer {

    /** All state, in memory; calls are served one at a time against it. */
    val backend = Backend()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The port listened on (useful after start(0)), or -1 when stopped. */
    val port: Int get() = server?.address?.port ?: -1

    fun start(port: Int) {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/api/") { exchange -> serve(exchange) { api(exchange) } }
        http.createContext("/v0/b/") { exchange -> serve(exchange) { storage(exchange) } }
        http.createContext("/push/") { exchange ->
            serve(exchange) {
                val token = decodeSegment(exchange.requestURI.rawPath.removePrefix("/push/"))
                json(exchange, Answer(200, "ok", synchronized(backend) { backend.takePushes(token) }))
            }
        }
        executor = Executors.newCachedThreadPool().also { http.executor = it }
        http.start()
        server = http
    }

    fun stop() {
        server?.stop(0)
        server = null
        executor?.shutdownNow()
        executor = null
    }

    private fun serve(exchange: HttpExchange, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            json(exchange, Answer(500, e.toString(), null))
        } finally {
            exchange.close()
        }
    }

    private fun json(exchange: HttpExchange, answer: Answer) {
        val body = gson.toJson(mapOf("status" to answer.status, "message" to answer.message, "result" to answer.result))
            .toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    /** GET /v0/b/<bucket>/o/<name>: the stored bytes, or 404. */
    private fun storage(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val at = path.indexOf("/o/")
        // The bucket and the alt query are ignored, as is any download token, so the stored bytes
        // come back for any GET under /o/, even without alt=media; Firebase Storage answers such a
        // request without alt=media with the object's metadata as JSON instead.
        val file = if (at < 0 || exchange.requestMethod != "GET") null
        else synchronized(backend) { backend.file(decodeSegment(path.substring(at + 3))) }
        if (file == null) {
            // A missing object, or a method other than GET, gets a bare 404 with no body here,
            // where Firebase Storage sends a JSON error body with its 404.
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.responseHeaders.set("Content-Type", file.contentType)
        exchange.sendResponseHeaders(200, file.bytes.size.toLong())
        exchange.responseBody.write(file.bytes)
    }

    private fun api(exchange: HttpExchange) {
        val seg = exchange.requestURI.rawPath.removePrefix("/api/").split('/').filter { it.isNotEmpty() }.map { decodeSegment(it) }
        val q = parseForm(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type")
        val route = seg.firstOrNull() ?: ""
        val arg = seg.getOrNull(1) ?: ""
        val b = backend
        val answer = synchronized(b) {
            when ("${exchange.requestMethod} $route/${seg.size}") {
                "GET recent/1" -> b.recent(q)
                "GET hot/1" -> b.hot(q)
                "GET random-posts/1" -> b.random(q)
                "GET hot-rank/1" -> b.ranking(q)
                "GET tags-info/1" -> b.tagList()
                "GET tags/2" -> b.tagWorks(arg, q)
                "GET topic-list/1" -> b.topicList(q["type"])
                "GET topic-info/2" -> b.topicInfo(arg)
                "GET topics/2" -> b.topicWorks(arg, q)
                "GET hot-topic-list/1" -> b.hotTopicList(q)
                "GET posts/2" -> b.workDetails(arg)
                "POST posts/2" -> b.postWork(arg, q["tk"], q["block"], parseMultipart(type, body))
                "DELETE posts/2" -> b.deleteWork(arg, q["tk"])
                "POST posts-block/2" -> b.postSourceBlock(arg, body)
                "POST modify-posts/2" -> b.modifyWork(arg, q["tk"], parseMultipart(type, body))
                "GET user/2" -> b.profile(arg, q)
                "PUT user/2" -> b.putProfile(arg, parseMultipart(type, body))
                "GET user-posts/2" -> b.userPosts(arg, q)
                "GET user-dynamics/2" -> b.dynamics(arg)
                "GET following/2" -> b.followingList(arg)
                "GET followers/2" -> b.followerList(arg)
                "GET stars/2" -> b.stars(arg, q)
                "POST like/2", "DELETE like/2" -> b.like(arg, q["tk"], exchange.requestMethod == "POST")
                "POST star/2", "DELETE star/2" -> b.star(arg, q["tk"], exchange.requestMethod == "POST")
                "POST follow/2", "DELETE follow/2" -> b.follow(arg, q["tk"], exchange.requestMethod == "POST")
                "POST block/2", "DELETE block/2" -> b.block(arg, q["tk"], exchange.requestMethod == "POST")
                "GET block-list/2" -> b.blockList(arg)
                "POST comment/2" -> b.comment(arg, q["tk"], parseForm(String(body, StandardCharsets.UTF_8)))
                "DELETE comment/3" -> b.deleteComment(arg, seg[2], q["tk"])
                "POST report/1" -> b.report(parseForm(String(body, StandardCharsets.UTF_8)))
                else -> Answer(404, "no such call", null)
            }
        }
        json(exchange, answer)
    }

    companion object {
        /** Serves on the port of BuildConfig.SERVER_URL, or the one given, until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: URI(BuildConfig.SERVER_URL).port.takeIf { it > 0 } ?: 80
            val server = LocalServer()
            server.start(port)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println("listening on http://${InetAddress.getLoopbackAddress().hostAddress}:${server.port}/")
            CountDownLatch(1).await()
        }
    }
}
