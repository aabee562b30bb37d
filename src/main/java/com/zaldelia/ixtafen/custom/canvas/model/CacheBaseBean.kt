/*
 * Serializable envelope pairing cached data with its save time, as written and read by BaseCache.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

class CacheBaseBean<T>(
    val saveTime: Long,
    val data: T
) : Serializable
