/*
 * Keeps a timestamp per pid under db_cache_pid and reports when it is more than one day old.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import com.zaldelia.ixtafen.custom.canvas.database.PaperDbUtil

/**
 * 0.9.6后废弃
 */
@Deprecated("0.9.6后废弃")
object PidCache {
    private const val MAX_INTERVAL = (1000 * 3600 * 24).toLong()

    fun isTimeOut(pid: String): Boolean {
        // A pid with no stored time reads as 0, so it counts as timed out.
        val lastTime = PaperDbUtil.read("db_cache_pid", pid, 0L) ?: 0L
        return Math.abs(System.currentTimeMillis() - lastTime) > MAX_INTERVAL
    }

    /**
     * The default -1 stores the current time.
     */
    fun upPidTime(pid: String, newTime: Long = -1L) {
        PaperDbUtil.write(
            "db_cache_pid",
            pid,
            if (newTime == -1L) System.currentTimeMillis() else newTime
        )
    }
}
