/*
 * Serializable record of a work in a topic, with its order value.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

/**
 * signature has no default, so callers must always pass it.
 */
data class TopicWorkBean(val pid: String, val uid: String, val imageId: String, val name: String, val likeCount: Int, val starCount: Int, val commentCount: Int,
                     val order: Double,var liked: Boolean = false, val signature: Boolean, val createdAt: Long
): Serializable {
}
