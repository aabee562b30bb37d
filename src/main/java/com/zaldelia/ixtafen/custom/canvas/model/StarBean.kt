/*
 * Serializable record of a starred item, keeping createdAt and a separate originCreatedAt
 * timestamp.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class StarBean(
    val pid: String,
    val uid: String,
    val imageId: String,
    val name: String,
    val createdAt: Long,
    val originCreatedAt: Long
): Serializable
