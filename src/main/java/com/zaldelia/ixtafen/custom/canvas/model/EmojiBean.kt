/*
 * Emoji entry with a code and description; unlike the nearby beans, it is not Serializable.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class EmojiBean(
    val code: String,
    val description: String,
    //表情对应的资源ID
    val resId: Int
)
