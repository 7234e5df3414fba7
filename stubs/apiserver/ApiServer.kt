// Stand-in for the SDK's API server, which can't be reached from here: a small working server on
// 127.0.0.1 that keeps the photos, feeds and Jackpot logs it receives and answers from them.
// Point HostConfig.NNG.baseUrl and HostConfig.JACKPOT.baseUrl at its url.
package apiserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class ApiServer {
    class Photo(val id: String, val clientId: String, val fileName: String?, val bytes: ByteArray)

    val photos = CopyOnWriteArrayList<Photo>()
    val feeds = CopyOnWriteArrayList<Map<String, Any?>>()

    /** Each send as received: its params and its logs. */
    val logSends = CopyOnWriteArrayList<Map<String, Any?>>()

    @Volatile
    var lastHeaders: Map<String, List<String>> = emptyMap()

    @Volatile
    var lastUri: String = ""

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        lastHeaders = exchange.requestHeaders.toMap()
        lastUri = exchange.requestURI.toString()
        val body = exchange.requestBody.readBytes()
        val path = exchange.requestURI.path.trim('/').split('/')
        val answer: Any? = when {
            path.size == 3 && path[0] == "v1" && path[2] == "photos" ->
                storePhoto(path[1], exchange.requestHeaders.getFirst("Content-Type") ?: "", body)
            path.size == 3 && path[0] == "v1" && path[2] == "feeds" -> storeFeed(body)
            path.last() == "logs" -> storeLogs(body)
            else -> null
        }
        val bytes = (if (answer == null) "{\"error\":\"not found\"}" else gson.toJson(answer)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Keeps the multipart "file" part; answers the photo's id and URL. */
    private fun storePhoto(clientId: String, contentType: String, body: ByteArray): Any? {
        val boundary = contentType.substringAfter("boundary=", "").ifEmpty { return null }
        val text = String(body, Charsets.ISO_8859_1)
        val headersEnd = text.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return null
        val partEnd = text.indexOf("\r\n--$boundary", headersEnd).takeIf { it >= 0 } ?: return null
        val fileName = Regex("filename=\"([^\"]*)\"").find(text.substring(0, headersEnd))?.groupValues?.get(1)
        val photo = Photo("photo-${photos.size + 1}", clientId, fileName, body.copyOfRange(headersEnd + 4, partEnd))
        photos.add(photo)
        return mapOf("id" to photo.id, "url" to "${url}photos/${photo.id}")
    }

    /** Keeps the feed; answers it with its id and the stored photos it names. */
    private fun storeFeed(body: ByteArray): Any {
        @Suppress("UNCHECKED_CAST")
        val feed = gson.fromJson(String(body), Map::class.java) as Map<String, Any?>
        val named = (feed["photos"] as? List<*>).orEmpty().filter { id -> photos.any { it.id == id } }
        val stored = feed + mapOf("id" to "feed-${feeds.size + 1}", "photos" to named)
        feeds.add(stored)
        return stored
    }

    /** Keeps a Jackpot send; answers how many logs it took. */
    private fun storeLogs(body: ByteArray): Any {
        @Suppress("UNCHECKED_CAST")
        val send = gson.fromJson(String(body), Map::class.java) as Map<String, Any?>
        logSends.add(send)
        return mapOf("taken" to (send["logs"] as? List<*>).orEmpty().size)
    }
}
