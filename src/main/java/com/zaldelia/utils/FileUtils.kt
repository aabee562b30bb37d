package com.zaldelia.utils

import java.io.File

object FileUtils {

    /**
     * Creates the directory and its parents when missing. A relative path is taken under the
     * app's files directory (where Paper keeps a book of that name); an empty path does nothing.
     * @return whether the directory exists afterwards
     */
    @JvmStatic
    fun createDirectory(path: String): Boolean {
        if (path.isEmpty()) {
            return false
        }
        var dir = File(path)
        if (!dir.isAbsolute) {
            dir = File(DeviceUtil.context.filesDir, path)
        }
        return dir.isDirectory || dir.mkdirs()
    }

    /**
     * Calls action for every file and directory below path, the contents of a directory before
     * the directory itself. path itself is not passed; a null or missing path does nothing.
     */
    fun recursiveFile(path: String?, action: (File) -> Unit) {
        path ?: return
        File(path).listFiles()?.forEach {
            if (it.isDirectory) {
                recursiveFile(it.path, action)
            }
            action(it)
        }
    }
}
