/*
 * Checks the time limit of each list cache. savedAgo writes an entry through PaperDbUtil with a
 * timestamp set back by a given age. getCache must return that entry one minute inside the cache's
 * limit and null one minute past it. With skipTime it must still return the stale entry. Each
 * cache is paired by index with a sample of the type it holds.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.database.PaperDbUtil
import com.zaldelia.ixtafen.custom.canvas.ui.dynamic.DynamicData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BaseCacheTest : AppTest() {

    /**
     * One minute in milliseconds (60000), the unit for every limit and age below.
     */
    private val minute = 60 * 1000L

    /** Writes [data] under the cache's key as saved [age] ms ago. */
    private fun <T> BaseCache<T>.savedAgo(age: Long, data: T) =
        PaperDbUtil.write("db_cache_data", cacheKey, CacheBaseBean(System.currentTimeMillis() - age, data))

    @Test
    fun eachListCacheAnswersWithinItsTimeLimitOnly() {
        val caches = listOf(
            CacheSingleTopic() to 60 * minute, CacheTopicInfo() to 60 * minute, CacheHot2Info() to 10 * minute,
            CacheWorkNew() to 10 * minute, CacheRankingWork() to 60 * minute, CacheTagInfo("hot-#art") to 5 * minute,
            CacheDynamic() to 10 * minute)
        // Sample values in the same order as caches, each of the type its cache stores. Only their
        // classes are compared.
        val data = listOf<Any>(arrayListOf<Any>(), arrayListOf<Any>(), HotWorkBean2(null, null), arrayListOf<Any>(),
            arrayListOf<Any>(), arrayListOf<Any>(), DynamicData(null, null))
        @Suppress("UNCHECKED_CAST")
        caches.forEachIndexed { i, (cache, limit) ->
            cache as BaseCache<Any>
            // Inside the limit: for a 10-minute cache the entry is 9 minutes old, so getCache
            // returns it. The cacheKey message names the failing cache.
            cache.savedAgo(limit - minute, data[i])
            assertEquals(cache.cacheKey, data[i].javaClass, cache.getCache()?.javaClass)
            // Past the limit: the same cache now holds an 11-minute-old entry, which getCache must
            // drop to null.
            cache.savedAgo(limit + minute, data[i])
            assertNull(cache.cacheKey, cache.getCache())
            assertEquals(cache.cacheKey, data[i].javaClass, cache.getCache(skipTime = true)?.javaClass)
        }
        // a tag's hot and new works are kept apart
        CacheTagInfo("hot-#art").writeCache(arrayListOf())
        // The constructor text is part of the key, so the "new-" tag cache finds nothing after the
        // "hot-" one is written.
        assertNull(CacheTagInfo("new-#art").getCache())
    }
}
