/*
 * Serializable record of a tagged work: its ids, name, counts and viewer flags.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

/**
 * Only liked and starred are var, so they can change after construction.
 */
data class TagWorkBean(val pid: String, val uid: String, val imageId: String, val name: String,
    val likeCount: Int, // 点赞数
    val starCount: Int, // 收藏数
    val commentCount: Int, // 评论数
    val signature: Boolean = false,
    var liked: Boolean = false,
    var starred:Boolean = false,
    val createdAt: Long): Serializable {
}
