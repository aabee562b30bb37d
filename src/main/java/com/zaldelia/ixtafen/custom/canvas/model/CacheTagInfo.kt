/*
 * Caches a TagWorkBean list per tag, e.g. tag art uses key cache_tag_art, stale after 5 minutes.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheTagInfo(private val tag: String) : BaseCache<List<TagWorkBean>>() {
    override val maxInterval: Long
        get() = 5 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_tag_$tag"

}
