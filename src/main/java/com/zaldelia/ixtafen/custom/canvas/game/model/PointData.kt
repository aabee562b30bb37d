package com.zaldelia.ixtafen.custom.canvas.game.model

import android.graphics.Color

/**
 * The shape is always ShapeType.POINT. pointF holds x then y. The default style is FILL, while
 * LineData defaults to STROKE.
 */
class PointData(
    // 画笔类型 paint type :eraser, pen, maskser
    paintType: Int = PaintType.PAINT_PEN,
    // 位置
    val pointF: FloatArray,
    // 画笔宽度
    paintSize: Float = 5f,
    // 画笔颜色
    color: Int = Color.BLACK,
    // 连接方式
    join: Int = JoinType.ROUND,
    // 笔触样式
    cap: Int = CapType.ROUND,
    // 水墨模式
    paintStyle: Int = StyleType.FILL,
    // 透明度，与反色混合才有效
    alpha: Int = 255,
    ): BaseAttribute(paintType, ShapeType.POINT, paintSize, color, join, cap, paintStyle, alpha) {

}
