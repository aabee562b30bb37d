/*
 * Open serializable user summary with uid, name, optional bio and level, extended by FollowerBean
 * and FollowingBean.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

open class FollowBean(
    val uid: String,
    val name: String,
    val bio: String?,
    val level: Int
) : Serializable
