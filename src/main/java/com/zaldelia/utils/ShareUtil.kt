package com.zaldelia.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

object ShareUtil {

    /**
     * Share to any app that takes the file.
     */
    const val MOST = 0

    /**
     * Share to the TikTok app.
     */
    const val TIKTOK = 1

    /**
     * The TikTok app under its two package names (global, and East and South-East Asia).
     */
    private val TIKTOK_PACKAGES = arrayOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")

    /**
     * Sends the file at path (through the FileProvider of authority) and text with ACTION_SEND.
     * With direct the share goes straight to the target app (for TIKTOK the first TikTok package
     * installed); otherwise, and when no target app is installed, a chooser titled title offers
     * every app that takes it.
     */
    fun shareTo(context: Context, authority: String, target: Int, title: String, path: String?, text: String?, direct: Boolean = false) {
        val intent = Intent(Intent.ACTION_SEND)
        if (path != null) {
            val file = File(path)
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, authority, file))
            intent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.type = "text/plain"
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text)
        }
        if (direct && target == TIKTOK) {
            for (packageName in TIKTOK_PACKAGES) {
                intent.setPackage(packageName)
                if (start(context, intent)) {
                    return
                }
            }
            intent.setPackage(null)
        }
        start(context, Intent.createChooser(intent, title))
    }

    /**
     * @return false when no app takes the intent
     */
    private fun start(context: Context, intent: Intent): Boolean {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
