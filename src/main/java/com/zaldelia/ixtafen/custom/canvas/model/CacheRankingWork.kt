/*
 * Caches a RankingBean list under cache_ranking_month, stale after one hour (3,600,000 ms).
 */
package com.zaldelia.ixtafen.custom.canvas.model

class CacheRankingWork :
    BaseCache<List<RankingBean>>() {
    override val maxInterval: Long
        get() = 60 * 60 * 1000L
    override val cacheKey: String
        get() = "cache_ranking_month"
}
