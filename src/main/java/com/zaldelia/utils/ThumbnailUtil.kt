package com.zaldelia.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ThumbnailUtil {

    /**
     * Writes bitmap compressed in format at quality to the file at path, creating its directory
     * and replacing an older file.
     * @return whether the bitmap was compressed
     */
    @Throws(IOException::class)
    fun conversionFile(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, path: String): Boolean {
        val file = File(path)
        file.parentFile?.mkdirs()
        return FileOutputStream(file).use {
            val result = bitmap.compress(format, quality, it)
            it.flush()
            result
        }
    }
}
