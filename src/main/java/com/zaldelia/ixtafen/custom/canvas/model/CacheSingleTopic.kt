/*
 * Caches a SingleTopicInfoBean list under cache_single_topic, stale after one hour.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheSingleTopic : BaseCache<List<SingleTopicInfoBean>>() {
    override val maxInterval: Long
        get() = 60 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_single_topic"

}
