package com.zaldelia.utils

import android.os.Environment

object FilePathUtils {

    /**
     * The public directory of an Environment.DIRECTORY_* type, or null when the external storage
     * is not mounted.
     */
    @JvmStatic
    fun getExternalStorageDirectory(type: String): String? {
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            return null
        }
        return Environment.getExternalStoragePublicDirectory(type).absolutePath
    }
}
