/*
 * Caches a HotWorkBean list under cache_home_work_hot, stale after 10 minutes.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheWorkHot : BaseCache<List<HotWorkBean>>() {
    override val maxInterval: Long
        get() = 10 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_home_work_hot"

}
