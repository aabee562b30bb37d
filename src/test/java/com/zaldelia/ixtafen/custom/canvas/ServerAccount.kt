package com.zaldelia.ixtafen.custom.canvas

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.google.gson.JsonParser
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.util.WriteGameDataUtil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest

/**
 * Another person using the app, acting on the server replacement directly (as their own device would):
 * a Google account of the sign-in stand-in, with the uid and ID token it would get.
 */
class ServerAccount(val email: String, val name: String) {

    val uid: String = MessageDigest.getInstance("SHA-256").digest("google.com:${email.lowercase()}".toByteArray())
        .take(14).joinToString("") { "%02x".format(it) }

    val token: String
        get() {
            val now = System.currentTimeMillis() / 1000
            val payload = JSONObject().put("user_id", uid).put("sub", uid).put("name", name).put("email", email)
                .put("picture", "").put("firebase", JSONObject().put("sign_in_provider", "google.com"))
                .put("iat", now).put("exp", now + 3600)
            fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            return b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(payload.toString()) + ".local"
        }

    /** Posts a work of one stroke per colour given (with the author's signature if asked); answers its pid. */
    fun post(tags: List<String> = listOf("#art"), topic: String = NetConfig.FREE_CREATE_TID, text: String = "",
             colors: List<Int> = listOf(Color.BLACK), signature: Boolean = false): String {
        val drawing = DrawData(canvasWidth = 1500, canvasHeight = 1950)
        colors.forEachIndexed { i, c -> drawing.data += LineData(points = floatArrayOf(100f, 100f + i * 50, 900f, 700f + i * 50), color = c) }
        val source = File.createTempFile("source", null)
        WriteGameDataUtil.writeGameByteDataToFile(drawing, source.path, delete = true)
        val thumb = ByteArrayOutputStream().also {
            Bitmap.createBitmap(65, 84, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("name", name).addFormDataPart("text", text).addFormDataPart("signature", "$signature")
            .addFormDataPart("topic", topic).addFormDataPart("tags", tags.toString())
            .addFormDataPart("thumb", "t.webp", RequestBody.create(MediaType.parse("image/webp"), thumb))
            .addFormDataPart("source", "s", RequestBody.create(MediaType.parse("application/octet-stream"), source.readBytes()))
            .build()
        return call("POST", "api/posts/$uid?tk=$token", body)
    }

    /** A call of the app's API as this account (the token goes where the route wants it); answers the result. */
    fun call(method: String, path: String, body: RequestBody? = null): String {
        val request = Request.Builder().url("${BuildConfig.SERVER_URL}/$path")
            .method(method, body ?: if (method == "GET" || method == "DELETE") null else RequestBody.create(null, ByteArray(0)))
            .build()
        val json = client.newCall(request).execute().use { JsonParser.parseString(it.body()!!.string()).asJsonObject }
        check(json["status"].asInt == 200) { "$method $path: $json" }
        return json["result"]?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
    }

    fun like(pid: String) = call("POST", "api/like/$pid?tk=$token")
    fun star(pid: String) = call("POST", "api/star/$pid?tk=$token")
    fun follow(uid: String) = call("POST", "api/follow/$uid?tk=$token")
    fun comment(pid: String, text: String) = call("POST", "api/comment/$pid?tk=$token",
        okhttp3.FormBody.Builder().add("name", name).add("comment", text).build())
    /** Sets profile text fields (name, bio, facebook, instagram, otherSns) as the edit screen would send them. */
    fun putProfile(vararg fields: Pair<String, String>) = call("PUT", "api/user/$token",
        MultipartBody.Builder().setType(MultipartBody.FORM).apply { fields.forEach { addFormDataPart(it.first, it.second) } }.build())

    companion object {
        private val client = OkHttpClient()
    }
}
