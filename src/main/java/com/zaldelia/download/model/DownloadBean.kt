package com.zaldelia.download.model

/**
 * One download: the file at url saved to outPath.
 */
class DownloadBean {
    var url: String = ""
    var outPath: String = ""

    /**
     * An alone task is never merged with another task for the same url and path.
     */
    var isAlone: Boolean = false

    /**
     * Downloads again even when outPath already exists.
     */
    var isReload: Boolean = false
    var level: LEVEL = LEVEL.NORMAL

    /**
     * Goes ahead of the queued tasks of its level.
     */
    var isFirst: Boolean = false

    /**
     * Queue priority: HIGH tasks start before NORMAL ones, NORMAL before LOW.
     */
    enum class LEVEL {
        LOW, NORMAL, HIGH
    }
}
