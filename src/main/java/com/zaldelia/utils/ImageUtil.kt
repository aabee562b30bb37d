/*
 * Turns a picked image's uri into a readable file path. getPath sorts the uri by scheme and
 * provider, then asks getDataColumn for the file path a provider records. When no readable path
 * turns up, it falls back to copyToCache, which writes a new file under the cache directory.
 */
package com.zaldelia.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream

object ImageUtil {

    /**
     * The local file path of a picked image: a file uri, a document of the external storage,
     * downloads or media providers, or a content uri with a data column. A content uri with no
     * file behind it is copied into the cache directory (named by its MIME type's extension)
     * and that copy's path is returned. Null when the uri cannot be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, true)) {
            return uri.path
        }
        if (!"content".equals(uri.scheme, true)) {
            return null
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // A document id has the form type:rest, so split[0] is the type and split[1] the id or
            // path; an id without a colon gives one element, which the size checks guard.
            val split = docId.split(":")
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    // Only the primary volume is mapped: primary:DCIM/a.jpg becomes the external
                    // storage path plus /DCIM/a.jpg, while other volumes fall through to the copy.
                    if ("primary".equals(split[0], true) && split.size > 1) {
                        return Environment.getExternalStorageDirectory().path + File.separator + split[1]
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    // Here the part after raw: is taken as the file path itself.
                    if (split[0] == "raw" && split.size > 1) {
                        return split[1]
                    }
                    // Otherwise a numeric id is looked up in the public downloads table; a
                    // non-numeric id skips this and ends in the copy.
                    val id = docId.toLongOrNull()
                    if (id != null) {
                        val downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                        getDataColumn(context, downloadUri, null, null)?.let { return it }
                    }
                }
                "com.android.providers.media.documents" -> {
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }
                    // An unknown type leaves contentUri null, and the uri is copied instead.
                    if (contentUri != null && split.size > 1) {
                        getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", arrayOf(split[1]))?.let { return it }
                    }
                }
            }
        } else {
            getDataColumn(context, uri, null, null)?.let { return it }
        }
        return copyToCache(context, uri)
    }

    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                    // A recorded path counts only if the file can be read, so an unreadable one
                    // gives null and sends getPath on to the copy.
                    if (path != null && File(path).canRead()) path else null
                } else null
            }
        } catch (e: Exception) {
            // Any failure of the query, such as a missing DATA column, is read as no path.
            null
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        // An unknown or missing MIME type falls back to jpg.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "jpg"
        val dir = File(context.cacheDir, "picked_image")
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.$extension")
        return try {
            // A provider that opens no stream gives null before any file is created.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { inStream ->
                FileOutputStream(file).use { inStream.copyTo(it) }
            }
            file.path
        } catch (e: Exception) {
            // Removes a partly written copy so no broken file is left in the cache.
            file.delete()
            null
        }
    }
}
