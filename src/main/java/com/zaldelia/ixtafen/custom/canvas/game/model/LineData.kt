package com.zaldelia.ixtafen.custom.canvas.game.model

import android.graphics.Color

/**
 * The shape is always ShapeType.LINE. The points array holds x, y pairs, so three points need six
 * floats.
 */
class LineData(
    // 画笔类型 paint type :eraser, pen, maskser
    paintType: Int = PaintType.PAINT_PEN,
    // 点位数组 (x1, y1, x2, y2, ...)，一个坐标需要两个float来表示, 两个为x, y
    var points: FloatArray,
    // 画笔宽度
    paintSize: Float = 5f,
    // 画笔颜色
    color: Int = Color.BLACK,
    // 连接方式
    join: Int = JoinType.ROUND,
    // 笔触样式
    cap: Int = CapType.ROUND,
    // 水墨模式
    paintStyle: Int = StyleType.STROKE,
    // 透明度，与反色混合才有效
    alpha: Int = 255,
) : BaseAttribute(paintType, ShapeType.LINE, paintSize, color, join, cap, paintStyle, alpha) {
 }
