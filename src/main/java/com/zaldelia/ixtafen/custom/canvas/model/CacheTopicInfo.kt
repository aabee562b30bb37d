/*
 * Caches a TopicInfoBean list under cache_topic_info, stale after one hour.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheTopicInfo : BaseCache<List<TopicInfoBean>>() {
    override val maxInterval: Long
        get() = 60 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_topic_info"

}
