/*
 * Caches a StarBean list under cache_user_star, stale after 10 minutes.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheStarBean : BaseCache<List<StarBean>>() {
    override val maxInterval: Long
        get() = 10 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_user_star"
}
