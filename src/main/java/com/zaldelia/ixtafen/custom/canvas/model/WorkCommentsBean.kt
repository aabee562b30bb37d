/*
 * Serializable record of one work comment; the three reply fields are nullable, and only
 * replyUserName can be reassigned.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class WorkCommentsBean(
    val cid: String,
    val uid: String,
    val name: String,
    val comment: String,
    val replyUid: String?,
    val replyCid: String?,
    var replyUserName: String?,
    val createdAt: Long,
) : Serializable
