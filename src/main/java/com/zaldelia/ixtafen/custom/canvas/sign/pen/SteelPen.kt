/*
 * Draws the stroke for a round nib, using the points that BasePenExtend samples. The width for a
 * speed scales the base width down as the finger moves faster. Each segment between two samples is
 * filled with overlapping circles, and each circle's diameter moves linearly from one end's width
 * to the other. The first point of a stroke is drawn as a single circle.
 */
package com.zaldelia.ixtafen.custom.canvas.sign.pen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import kotlin.math.hypot
import kotlin.math.max

/**
 * 钢笔：笔尖为圆形，慢写时为整个笔宽，越快越细，最细为笔宽的 MIN_FACTOR 倍
 */
class SteelPen(context: Context) : BasePenExtend(context) {

    override fun getStrokeWidth(velocity: Float): Float {
        // Up to 0.8 px/ms the full width is kept; at 3.4 px/ms and above it is at its thinnest.
        val factor = (1.2f - velocity * 0.25f).coerceIn(MIN_FACTOR, 1f)
        return mBaseWidth * factor
    }

    override fun drawSegment(canvas: Canvas, paint: Paint, from: ControllerPoint, to: ControllerPoint) {
        // 圆点之间的间距不超过较细一端半径的一半，连成平滑的笔迹
        val distance = hypot(to.x - from.x, to.y - from.y)
        val space = max(0.5f, minOf(from.width, to.width) / 4)
        // Example: end widths 8 and 12 give a space of 2 px, so a 10 px segment gets 5 circles.
        // The segment's start circle comes from the previous call, so each segment draws at least
        // its end circle.
        val count = max(1, (distance / space).toInt())
        for (i in 1..count) {
            val t = i * 1f / count
            canvas.drawCircle(
                from.x + (to.x - from.x) * t,
                from.y + (to.y - from.y) * t,
                (from.width + (to.width - from.width) * t) / 2,
                paint
            )
        }
    }

    override fun drawPoint(canvas: Canvas, paint: Paint, point: ControllerPoint) {
        canvas.drawCircle(point.x, point.y, point.width / 2, paint)
    }

    companion object {
        private const val MIN_FACTOR = 0.35f
    }
}
