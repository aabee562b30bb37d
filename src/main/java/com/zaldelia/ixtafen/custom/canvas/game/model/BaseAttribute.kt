package com.zaldelia.ixtafen.custom.canvas.game.model

import java.io.Serializable

/**
 * Shared stroke settings. The shapeType, join, cap and paintStyle fields hold the integer codes
 * defined in the type objects.
 */
open class BaseAttribute(
    // 画笔类型 paint type :eraser, pen, maskser
    val paintType: Int,
    // 形状类型 shape type: point or line
    val shapeType: Int,
    // 画笔宽度
    val paintSize: Float,
    // 画笔颜色
    val color: Int,
    // 连接方式（仅对shape type为line时有效）
    val join: Int,
    // 笔触样式 （仅对shape type为line时有效）
    val cap: Int,
    // 水墨模式 （仅对shape type为line时有效）
    val paintStyle: Int,
    // 透明度，与反色混合才有效
    val alpha: Int,
) : Serializable {
}
