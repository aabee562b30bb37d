/*
 * Serializable post record like HotWorkBean, except that both liked and starred are var, so either
 * can change in place.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class NewWorkBean(
    val pid: String,
    val uid: String,
    val imageId: String,
    val name: String,
    val likeCount: Int,
    val starCount: Int,
    val commentCount: Int,
    var liked: Boolean,
    var starred: Boolean,
    val signature: Boolean,
    val createdAt: Long
) : Serializable
