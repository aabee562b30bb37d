/*
 * Caches a TopicInfoBean list under cache_home_topic_new, stale after one hour.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheTopicNew : BaseCache<List<TopicInfoBean>>() {
    override val maxInterval: Long
        get() = 60 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_home_topic_new"

}
