/*
 * Caches one DynamicData under the key cache_dynamic; getCache treats it as stale after 10 minutes
 * (600,000 ms).
 */
package com.zaldelia.ixtafen.custom.canvas.model

import com.zaldelia.ixtafen.custom.canvas.ui.dynamic.DynamicData

class CacheDynamic :
    BaseCache<DynamicData>() {
    override val maxInterval: Long
        get() = 10 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_dynamic"
}
