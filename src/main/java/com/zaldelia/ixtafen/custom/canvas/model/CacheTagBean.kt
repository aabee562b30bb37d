/*
 * Caches a TagBean list under cache_tag, stale after one hour.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheTagBean : BaseCache<List<TagBean>>() {
    override val maxInterval: Long
        get() = 60 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_tag"

}
