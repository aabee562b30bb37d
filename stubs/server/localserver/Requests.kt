// A stand-in for the app's backend (Cloud Functions "api" and Cloud Storage), not the real thing: what the local
// server reads from a request (the sign-in stand-in's ID token, query strings, url-encoded and multipart forms).
package localserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Base64

/** The claims of an ID token that the server keeps. */
class IdToken(val uid: String, val name: String?)

/**
 * Reads base64url(header) + "." + base64url(payload) + ".local" as the sign-in stand-in writes it. A malformed token,
 * one without user_id or sub, or one past its exp gives null.
 */
fun parseIdToken(token: String?, nowMillis: Long = System.currentTimeMillis()): IdToken? {
    val parts = token?.split('.') ?: return null
    if (parts.size != 3 || parts[2] != "local") return null
    val payload: JsonObject = try {
        JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).asJsonObject
    } catch (e: RuntimeException) {
        return null
    }
    val uid = payload.stringOrNull("user_id") ?: payload.stringOrNull("sub")
    val exp = payload.get("exp")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong
    if (uid.isNullOrEmpty() || exp == null || exp * 1000 <= nowMillis) return null
    return IdToken(uid, payload.stringOrNull("name"))
}

private fun JsonObject.stringOrNull(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString

/** Percent-decoding of one path segment: "+" stays a plus sign there. */
fun decodeSegment(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

/** name=value pairs of a query string or an application/x-www-form-urlencoded body; the first value of a name wins. */
fun parseForm(raw: String?): Map<String, String> {
    val map = LinkedHashMap<String, String>()
    if (raw.isNullOrEmpty()) return map
    for (pair in raw.split('&')) {
        if (pair.isEmpty()) continue
        val i = pair.indexOf('=')
        val key = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
        val value = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        map.putIfAbsent(key, value)
    }
    return map
}

/** One part of a multipart/form-data body: a text field when filename is null, else a file. */
class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, StandardCharsets.UTF_8)
}

/** The parts of a multipart body, by name, or an empty map when the content type names no boundary. */
fun parseMultipart(contentType: String?, body: ByteArray): Map<String, Part> {
    val boundary = contentType?.split(';')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
        ?.substring("boundary=".length)?.trim('"') ?: return emptyMap()
    val delimiter = "--$boundary".toByteArray(StandardCharsets.ISO_8859_1)
    val headerEnd = "\r\n\r\n".toByteArray(StandardCharsets.ISO_8859_1)
    val parts = LinkedHashMap<String, Part>()
    var start = indexOf(body, delimiter, 0)
    while (start >= 0) {
        val partStart = start + delimiter.size
        // "--" after a delimiter closes the body
        if (partStart + 2 > body.size || (body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte())) break
        val next = indexOf(body, delimiter, partStart)
        if (next < 0) break
        val headersAt = partStart + 2 // past the CRLF that ends the delimiter line
        val split = indexOf(body, headerEnd, headersAt)
        if (split in 0 until next) {
            val headers = String(body, headersAt, split - headersAt, StandardCharsets.UTF_8).split("\r\n")
            // the content ends at the CRLF before the next delimiter
            val content = body.copyOfRange(split + headerEnd.size, maxOf(split + headerEnd.size, next - 2))
            var name: String? = null
            var filename: String? = null
            var type: String? = null
            for (header in headers) {
                val colon = header.indexOf(':')
                if (colon < 0) continue
                val value = header.substring(colon + 1).trim()
                when (header.substring(0, colon).trim().lowercase()) {
                    "content-disposition" -> {
                        name = dispositionParam(value, "name")
                        filename = dispositionParam(value, "filename")
                    }
                    "content-type" -> type = value
                }
            }
            if (name != null) parts.putIfAbsent(name, Part(name, filename, type, content))
        }
        start = next
    }
    return parts
}

private fun dispositionParam(disposition: String, key: String): String? =
    disposition.split(';').map { it.trim() }.firstOrNull { it.startsWith("$key=") }
        ?.substring(key.length + 1)?.trim('"')

private fun indexOf(data: ByteArray, target: ByteArray, from: Int): Int {
    var i = from
    val last = data.size - target.size
    outer@ while (i <= last) {
        for (j in target.indices) {
            if (data[i + j] != target[j]) {
                i++
                continue@outer
            }
        }
        return i
    }
    return -1
}
