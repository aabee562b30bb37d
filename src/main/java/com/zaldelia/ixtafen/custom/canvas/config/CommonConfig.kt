/*
 * Shared constants: a limit of 30, cache names for stored data, and a minimum comment interval in
 * milliseconds.
 */
package com.zaldelia.ixtafen.custom.canvas.config

object CommonConfig {
    const val PAGE_LIMIT = 30
    const val PAPER_DB_BEAN_CACHE_NAME = "db_cache_data"
    @Deprecated("0.9.6后废弃")
    const val PAPER_DB_PID_CACHE_NAME = "db_cache_pid"
    const val PAPER_DB_PID_IMAGE_ID_CACHE = "db_pid_image_id_cache"
    /**
     * 60 * 1000L gives 60000 ms, which is one minute, kept as a Long.
     */
    const val MIN_SEND_COMMENT_TIME = 60 * 1000L
}
