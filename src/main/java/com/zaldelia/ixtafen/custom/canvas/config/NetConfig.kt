/*
 * Builds every server address from the project name and an optional build-time server. When
 * BuildConfig.SERVER_URL is empty, cloud calls go to the hosted functions domain and files go to
 * the public storage host. When it is set, both go to that one server. Each getter adds a folder
 * and an id to the resource base.
 */
package com.zaldelia.ixtafen.custom.canvas.config

import com.zaldelia.ixtafen.custom.canvas.BuildConfig

object NetConfig {
    private val PROJECT = AppConfig.FIREBASE_FLAG
    /**
     * This machine's server when the build sets one (pom property server.url), else empty for the hosts below.
     */
    private val SERVER_URL = BuildConfig.SERVER_URL
    const val BASE_STORAGE_URL = "https://firebasestorage.googleapis.com/"
    val BASE_CLOUD_URL = if (SERVER_URL.isEmpty()) "https://us-central1-${PROJECT}.cloudfunctions.net/" else "$SERVER_URL/"
    /**
     * The server or storage host is followed by /v0/b/<project>.appspot.com/o/. Object paths after
     * it use %2F, the encoded slash, so that folder and id form a single object name.
     */
    private val BASE_RES_URL = "${SERVER_URL.ifEmpty { "https://firebasestorage.googleapis.com" }}/v0/b/${PROJECT}.appspot.com/o/"

    /**
     * This must match the "tid" field inside FREE_CREATE_JSON below, so change both together.
     */
    const val FREE_CREATE_TID = "-M89cfjlWRwsrgIyGaD1"
    const val FREE_CREATE_JSON = "{\"tid\":\"-M89cfjlWRwsrgIyGaD1\",\"title\":{\"en\":\"Freedom to create\",\"zh\":\"自由創作\",\"zhCN\":\"自由创作\"},\"subTitle\":{\"en\":\"SketchOne\",\"zh\":\"SketchOne\",\"zhCN\":\"SketchOne\"},\"content\":{\"en\":\"No subjects limited, Show your creativity and talent\",\"zh\":\"無題材限制，盡情發揮你的創意\",\"zhCN\":\"无题材限制，尽情发挥你的创意\"},\"paper\":false,\"posts\":0,\"background\":true,\"createdAt\":1590390079053,\"valid\":true,\"color\":\"#FFFFFF\"}"

    fun getAvatarUrl(uid: String): String {
        // alt=media asks storage for the file's bytes rather than its metadata. The same pattern
        // repeats in every getter below.
        return "${BASE_RES_URL}avatar%2F${uid}?alt=media"
    }

    fun getSignatureUrl(uid: String): String {
        return "${BASE_RES_URL}signature%2F${uid}?alt=media"
    }

    fun getSourceUrl(imageId: String): String {
        return "${BASE_RES_URL}posts%2Fsource%2F${imageId}?alt=media"
    }

    fun getThumbUrl(imageId: String): String {
        return "${BASE_RES_URL}posts%2Fthumb%2F${imageId}?alt=media"
    }

    fun getPaperUrl(tid: String): String {
        return "${BASE_RES_URL}topics%2Fpaper%2F${tid}?alt=media"
    }

    fun getBackgroundUrl(tid: String): String {
        return "${BASE_RES_URL}topics%2Fbackground%2F${tid}?alt=media"
    }

    fun getSnapshotUrl(imageId: String): String {
        return "${BASE_RES_URL}posts%2Fsnapshot%2F${imageId}?alt=media"
    }
}
