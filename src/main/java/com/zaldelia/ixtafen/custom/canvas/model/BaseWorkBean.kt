/*
 * Serializable data record for one work with ids, name, like, star and comment counts, flags and
 * creation time; only liked can be changed in place.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class BaseWorkBean(
    val pid: String,
    val uid: String,
    val imageId: String,
    val name: String,
    val likeCount: Int,
    val starCount: Int,
    val commentCount: Int,
    var liked: Boolean,
    val starred: Boolean,
    val signature: Boolean,
    val createdAt: Long
) : Serializable
