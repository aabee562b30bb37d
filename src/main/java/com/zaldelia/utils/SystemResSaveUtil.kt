package com.zaldelia.utils

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Puts pictures and videos the app made into the public gallery.
 */
object SystemResSaveUtil {

    /**
     * Adds the image at path to the public Pictures collection.
     * @return whether it is there
     */
    fun saveLocalImg(context: Context, path: String): Boolean {
        return save(context, path, Environment.DIRECTORY_PICTURES, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    }

    /**
     * Adds the video at path to the public Movies collection.
     * @return whether it is there
     */
    fun saveLocalVideo(context: Context, path: String): Boolean {
        return save(context, path, Environment.DIRECTORY_MOVIES, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
    }

    /**
     * A file already in the public directory of type is only scanned into the media store. Any
     * other file is copied in: through the media store from Android 10 on, into the public
     * directory (then scanned) before.
     */
    private fun save(context: Context, path: String, type: String, collection: Uri): Boolean {
        val file = File(path)
        if (!file.isFile) {
            return false
        }
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
        val publicDir = Environment.getExternalStoragePublicDirectory(type)
        if (file.parentFile?.absolutePath == publicDir.absolutePath) {
            MediaScannerConnection.scanFile(context.applicationContext, arrayOf(file.absolutePath), arrayOf(mimeType), null)
            return true
        }
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, type)
                values.put(MediaStore.MediaColumns.IS_PENDING, 1)
                val resolver = context.contentResolver
                val uri = resolver.insert(collection, values) ?: return false
                resolver.openOutputStream(uri)?.use { out ->
                    FileInputStream(file).use { it.copyTo(out) }
                }
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            } else {
                publicDir.mkdirs()
                val target = File(publicDir, file.name)
                FileInputStream(file).use { input ->
                    FileOutputStream(target).use { input.copyTo(it) }
                }
                MediaScannerConnection.scanFile(context.applicationContext, arrayOf(target.absolutePath), arrayOf(mimeType), null)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
