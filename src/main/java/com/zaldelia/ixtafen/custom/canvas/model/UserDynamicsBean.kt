/*
 * Serializable value record of one dynamics post; likeCount, starCount, liked and starred are
 * vars, and data-class equality and hashing include them.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class UserDynamicsBean(
    val pid: String,
    val uid: String,
    val imageId: String,
    val name: String,
    val text: String?,
    var likeCount: Int,
    var starCount: Int,
    val commentCount: Int,
    var liked: Boolean,
    var starred: Boolean,
    val signature: Boolean,
    val createdAt: Long,
) : Serializable
