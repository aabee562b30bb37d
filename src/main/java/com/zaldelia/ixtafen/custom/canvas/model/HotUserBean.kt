/*
 * Serializable data record for a user with optional bio and image ID, level, and like and post
 * counts.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class HotUserBean(
    val uid: String,
    val name: String,
    val bio: String?,
    val level: Int,
    val imageId: String?,
    val likes: Int,
    val posts: Int
) : Serializable
