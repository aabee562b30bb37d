/*
 * Caches one HotWorkBean2 under cache_hot2_info, stale after 10 minutes.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheHot2Info : BaseCache<HotWorkBean2>() {
    override val maxInterval: Long
        get() = 10 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_hot2_info"
}
