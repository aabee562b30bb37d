/*
 * Serializable record of one topic's flags, post count, texts and colors.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

/**
 * color alone is nullable, while colors is a non-null list.
 */
data class TopicInfoBean (
    val tid: String,
    val valid: Boolean,
    val paper: Boolean,
    val background: Boolean,
    val color: String?,
    val posts: Int,
    val content: String,
    val title: String,
    val subTitle: String,
    val colors: List<String>,
    val createdAt: Long
): Serializable
