/*
 * Serializable topic record bundling flags, texts, a post count, a creation time and lists of
 * works and color strings.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class SingleTopicInfoBean(
    val tid: String,
    val paper: Boolean,
    val valid: Boolean,
    val background: Boolean,
    val color: String?,
    val posts: Int,
    val content: String,
    val title: String,
    val subTitle: String,
    val data: List<BaseWorkBean>,
    val colors: List<String>,
    val createdAt: Long
): Serializable
