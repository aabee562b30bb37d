package com.zaldelia.ixtafen.custom.canvas.sign.pen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent

import kotlin.math.hypot
import kotlin.math.max

/**
 * 带笔锋的手写笔基类
 *
 * onTouchEvent collects the finger positions and joins them with quadratic Bézier curves through
 * the midpoints of neighbouring positions, sampled into short steps. Each step carries a width that
 * follows the finger speed. draw() paints the steps gathered since its last call, so a stroke lands
 * on the canvas piece by piece. Subclasses give the width for a speed and paint one step.
 */
abstract class BasePenExtend(context: Context) {

    /**
     * 采样后的一个点，width 为该点的笔迹宽度
     */
    protected class ControllerPoint(val x: Float, val y: Float, val width: Float)

    protected var mPaint: Paint? = null

    // 画笔的基础宽度，取自 setPaint 时画笔的 strokeWidth
    protected var mBaseWidth = 0f

    // 采样步长，1dp
    private val mStep = context.resources.displayMetrics.density

    // 待绘制的采样点，null 表示抬笔，其后的点属于新的一笔
    private val mHWPointList = ArrayList<ControllerPoint?>()

    // 上一次绘制的最后一个点，下一段从这里接着画
    private var mLastDrawPoint: ControllerPoint? = null

    // 上一个触摸点
    private var mLastX = 0f
    private var mLastY = 0f
    private var mLastTime = 0L
    private var mLastWidth = 0f

    // 下一段曲线的起点（上两个触摸点的中点）及其宽度
    private var mCurveStartX = 0f
    private var mCurveStartY = 0f
    private var mCurveStartWidth = 0f

    /**
     * @param velocity 手指速度，单位 像素/毫秒
     * @return 该速度下的笔迹宽度
     */
    protected abstract fun getStrokeWidth(velocity: Float): Float

    /**
     * 绘制从 from 到 to 的一小段
     */
    protected abstract fun drawSegment(canvas: Canvas, paint: Paint, from: ControllerPoint, to: ControllerPoint)

    /**
     * 绘制一笔的第一个点
     */
    protected abstract fun drawPoint(canvas: Canvas, paint: Paint, point: ControllerPoint)

    /**
     * 按二阶贝塞尔曲线采样，宽度从 startWidth 线性过渡到 endWidth
     */
    private fun addCurve(
        startX: Float, startY: Float,
        controlX: Float, controlY: Float,
        endX: Float, endY: Float,
        startWidth: Float, endWidth: Float
    ) {
        val length = hypot(controlX - startX, controlY - startY) + hypot(endX - controlX, endY - controlY)
        val steps = max(1, (length / mStep).toInt())
        for (i in 1..steps) {
            val t = i * 1f / steps
            val u = 1 - t
            mHWPointList.add(
                ControllerPoint(
                    u * u * startX + 2 * u * t * controlX + t * t * endX,
                    u * u * startY + 2 * u * t * controlY + t * t * endY,
                    startWidth + (endWidth - startWidth) * t
                )
            )
        }
    }

    private fun onDown(x: Float, y: Float, time: Long) {
        mLastX = x
        mLastY = y
        mLastTime = time
        mLastWidth = mBaseWidth
        mCurveStartX = x
        mCurveStartY = y
        mCurveStartWidth = mBaseWidth
        // 抬笔标记，新的一笔不与上一笔相连
        mHWPointList.add(null)
        mHWPointList.add(ControllerPoint(x, y, mBaseWidth))
    }

    private fun onMove(x: Float, y: Float, time: Long) {
        val distance = hypot(x - mLastX, y - mLastY)
        // Positions closer than one step add nothing visible and would make the speed jump.
        if (distance < mStep) return
        val velocity = distance / max(1L, time - mLastTime)
        // The width moves only part of the way to the speed's width, so it changes smoothly.
        val width = mLastWidth + (getStrokeWidth(velocity) - mLastWidth) * WIDTH_FACTOR
        val endX = (mLastX + x) / 2
        val endY = (mLastY + y) / 2
        addCurve(mCurveStartX, mCurveStartY, mLastX, mLastY, endX, endY, mCurveStartWidth, width)
        mCurveStartX = endX
        mCurveStartY = endY
        mCurveStartWidth = width
        mLastX = x
        mLastY = y
        mLastTime = time
        mLastWidth = width
    }

    private fun onUp(x: Float, y: Float, time: Long) {
        onMove(x, y, time)
        // 最后一段连到抬笔的位置
        addCurve(mCurveStartX, mCurveStartY, mLastX, mLastY, mLastX, mLastY, mCurveStartWidth, mLastWidth)
    }

    fun setPaint(paint: Paint) {
        mPaint = paint
        mBaseWidth = paint.strokeWidth
    }

    /**
     * 将收集到的笔迹绘制到画布
     */
    fun draw(canvas: Canvas?) {
        val paint = mPaint ?: return
        if (canvas == null || mHWPointList.isEmpty()) return
        var last = mLastDrawPoint
        for (point in mHWPointList) {
            if (point != null) {
                if (last == null) {
                    drawPoint(canvas, paint, point)
                } else {
                    drawSegment(canvas, paint, last, point)
                }
            }
            last = point
        }
        mLastDrawPoint = last
        mHWPointList.clear()
    }

    /**
     * @param canvas 笔迹要绘制到的画布，为空时不处理事件
     */
    fun onTouchEvent(event: MotionEvent, canvas: Canvas?): Boolean {
        if (canvas == null || mPaint == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onDown(event.x, event.y, event.eventTime)
            MotionEvent.ACTION_MOVE -> {
                for (i in 0 until event.historySize) {
                    onMove(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i))
                }
                onMove(event.x, event.y, event.eventTime)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onUp(event.x, event.y, event.eventTime)
            else -> return false
        }
        return true
    }

    companion object {
        private const val WIDTH_FACTOR = 0.3f
    }
}
