/*
 * Serializable record of one work with its ids, text, tags, topic, comments and like and star
 * data; likeCount, starCount, liked and starred can change in place.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class WorkDetailsBean(
    val pid: String,
    val uid: String,
    val imageId: String,
    val name: String,
    var likeCount: Int,
    var starCount: Int,
    val commentCount: Int,
    val likes: Map<String, Any?>,
    val stars: Map<String, Any?>,
    val tags: List<TagBean>?,
    val text: String,
    val topic: TopicInfoBean?,
    val createdAt: Long,
    var liked: Boolean,
    var starred: Boolean,
    val signature: Boolean,
    val comments: List<WorkCommentsBean>
): Serializable
