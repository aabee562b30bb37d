/*
 * Caches a NewWorkBean list under cache_home_work_new, stale after 10 minutes.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheWorkNew : BaseCache<List<NewWorkBean>>() {
    override val maxInterval: Long
        get() = 10 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_home_work_new"

}
