/*
 * Holds one ranked entry as a serializable value; only likeCount and starCount can change after
 * construction.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class RankingBean(
    val pid: String,
    val uid: String,
    val imageId: String,
    val name: String,
    var likeCount: Int,
    var starCount: Int,
    val commentCount: Int,
    val signature: Boolean,
    val createdAt: Long
): Serializable {
}
