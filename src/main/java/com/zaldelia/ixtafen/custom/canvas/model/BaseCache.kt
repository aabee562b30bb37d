/*
 * Persists a value with its save time under cacheKey in the db_cache_data table, and reads it back
 * only while it is younger than maxInterval milliseconds.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import com.zaldelia.ixtafen.custom.canvas.database.PaperDbUtil
import kotlin.math.abs

abstract class BaseCache<T> {
    abstract val maxInterval: Long
    abstract val cacheKey: String

    fun getCache(skipTime: Boolean = false): T? {
        val cache =
            PaperDbUtil.read<CacheBaseBean<T>>("db_cache_data", cacheKey)
        if (cache != null) {
            val saveTime = cache.saveTime
            // abs makes a save time ahead of the clock count by its distance too; skipTime returns
            // the stored data however old it is.
            if (skipTime || abs(System.currentTimeMillis() - saveTime) < maxInterval) {
                return cache.data
            }
        }
        return null
    }

    fun writeCache(data: T) {
        val cache = CacheBaseBean<T>(System.currentTimeMillis(), data)
        PaperDbUtil.write("db_cache_data", cacheKey, cache)
    }

}
