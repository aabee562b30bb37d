/*
 * Serializable user record with name, optional bio, level and like, post, follower and following
 * counts.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

class BlockBean(
    val uid: String,
    val name: String,
    val bio: String?,
    val level: Int,
    val likes: Int,
    val posts: Int,
    val followers: Int,
    val following: Int
) : Serializable
