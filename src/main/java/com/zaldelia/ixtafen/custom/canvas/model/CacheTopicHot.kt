/*
 * Caches a TopicInfoBean list under cache_home_topic_hot, stale after one hour.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheTopicHot : BaseCache<List<TopicInfoBean>>() {
    override val maxInterval: Long
        get() = 60 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_home_topic_hot"

}
