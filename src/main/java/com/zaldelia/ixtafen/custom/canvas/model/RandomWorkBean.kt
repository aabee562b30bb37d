/*
 * Serializable post record without liked or starred flags, and every field is read-only.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class RandomWorkBean(
    val pid: String,
    val uid: String,
    val imageId: String,
    val name: String,
    val likeCount: Int,
    val starCount: Int,
    val commentCount: Int,
    val signature: Boolean,
    val createdAt: Long
) : Serializable
