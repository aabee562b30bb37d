/*
 * A progress bar drawn with lines and circles: a grey track, a coloured segment up to the thumb,
 * and a filled thumb with a white ring. The axis is chosen on every call by width > height, not by
 * screen orientation. mLocation uses the same linear mapping between mCircleRadius + mPadding and
 * max(width, height) - (mCircleRadius + mPadding), and progress set before layout waits in
 * mResetProgress for onLayout. External setProgress calls are dropped while isDown() is true.
 * Touches notify the listener only when the clamped location actually moves.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.seek

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

import com.zaldelia.utils.ScreenUtils

import kotlin.math.max

/**
 * 视频进度条
 */
class VideoSeekBar(context: Context?, attrs: AttributeSet?) : BaseSeekBar(context, attrs) {

    private val mPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    // 按钮颜色
    @ColorInt
    private val mButtonColor = Color.parseColor("#FF9400")

    // 进度条背景颜色
    @ColorInt
    private val mLineBgColor = Color.parseColor("#747474")

    // 进度条选中颜色
    @ColorInt
    private val mFocusBgColor = Color.parseColor("#FF9400")

    // 线宽
    private var mPaintWidth = ScreenUtils.dip2px(4f)

    // 滑块当前位置
    private var mLocation = -1f

    // 圆形半径
    private var mCircleRadius = 0f

    // Padding
    private val mPadding = ScreenUtils.dip2px(1f)

    // 保存onLayout前的位置，长宽未计算
    private var mResetProgress = -1f

    // 注册监听器
    private var mListener: OnSeekBarProgressListener? = null

    init {
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeWidth = mPaintWidth
    }

    private fun changeProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float, reDraw: Boolean = true) {
        mResetProgress = -1f
        // E.g. a 300 px long side with radius 19 and padding 1 gives a span of 260, so 0.25 puts
        // the thumb at 65 + 20 = 85.
        mLocation = ((max(width, height) - ((mCircleRadius + mPadding) * 2)) * progress + (mCircleRadius + mPadding))
        if (reDraw) {
            reDraw()
        }
    }

    /**
     * 返回当前进度
     */
    @FloatRange(from = 0.0, to = 1.0)
    private fun getProgress(): Float {
        return if (mResetProgress == -1f) {
            val w = (max(width, height) - ((mCircleRadius + mPadding) * 2))
            val l = mLocation - mCircleRadius - mPadding
            // A non-positive span returns 0 rather than dividing by zero or by a negative width.
            val value = if (w <= 0) 0f else l / w
            value
        } else {
            mResetProgress
        }
    }

    private fun reDraw() {
        invalidate()
    }

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float, reDraw: Boolean = true) {
        // Incoming updates, such as playback position, are ignored while isDown() is true, so they
        // do not move the thumb under the finger.
        if (isDown()) return
        // A size of zero means layout has not run, so the value is deferred to onLayout.
        if (width == 0 || height == 0) {
            mResetProgress = progress
        } else {
            changeProgress(progress, reDraw = reDraw)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 初始化之前也不绘制
        if (mLocation == -1f) return
        if (mCircleRadius == 0f) return

        // The style and stroke width are reset every frame because the ring pass below leaves the
        // paint as STROKE at half width.
        mPaint.style = Paint.Style.FILL

        // 绘制线(背景)
        mPaint.color = mLineBgColor
        mPaint.strokeWidth = mPaintWidth
        if (width > height) {
            canvas.drawLine(mPadding, height / 2f, width - mPadding, height / 2f, mPaint)
        } else {
            canvas.drawLine(width / 2f, mPadding, width / 2f, height - mPadding, mPaint)
        }
        // 绘制线(焦点)
        mPaint.color = mFocusBgColor
        if (width > height) {
            // The focus segment runs from the start padding to the thumb centre, over the grey
            // track.
            canvas.drawLine(mPadding, height / 2f, mLocation, height / 2f, mPaint)
        } else {
            canvas.drawLine(width / 2f, mPadding, width / 2f, mLocation, mPaint)
        }
        // 绘制小圆(按钮)
        mPaint.color = mButtonColor
        if (width > height) {
            canvas.drawCircle(mLocation, height / 2f, mCircleRadius, mPaint)
        } else {
            canvas.drawCircle(width / 2f, mLocation, mCircleRadius, mPaint)
        }
        //绘制空心圆
        mPaint.color = Color.WHITE
        // The ring is stroked over the same circle, outlining the filled thumb in white.
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mPaintWidth / 2f
        if (width > height) {
            canvas.drawCircle(mLocation, height / 2f, mCircleRadius, mPaint)
        } else {
            canvas.drawCircle(width / 2f, mLocation, mCircleRadius, mPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The radius follows the short side; e.g. a height of 50 with padding 1 gives 50 / 2.5 - 1
        // = 19.
        mCircleRadius = (if (width > height) height else width).div(2.5f) - mPadding

        // The first layout places the thumb at the start of the span.
        if (mLocation == -1f) {
            mLocation = mCircleRadius + mPadding
        }

        if (mResetProgress != -1f) {
            changeProgress(mResetProgress, false)
        }
    }

    // 偏移量
    override fun onTouchChange(x: Float, y: Float) {
        // 宽大于高时左右滑动，否则上下滑动
        val newValue = if (width > height) x else y
        // Clamps to the span, so the thumb never crosses the padding plus radius at either end.
        val newLocation = when {
            newValue < (mPadding + mCircleRadius) -> {
                (mCircleRadius + mPadding)
            }
            newValue > (maxOf(width, height) - mPadding - mCircleRadius) -> {
                (maxOf(width, height) - mPadding - mCircleRadius)
            }
            else -> {
                newValue
            }
        }
        // 位置未变化时不处理
        if (newLocation == mLocation) return
        mLocation = newLocation
        val location = IntArray(2)
        getLocationInWindow(location)
        // Unlike PaintSizeSeekBar, the progress is reported uninverted on both axes, along with
        // the window offset plus mLocation.
        mListener?.onProgressChange(getProgress(), if (width > height) {
            location[0] + mLocation
        } else {
            location[1] + mLocation
        }, isDown())
        reDraw()
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    fun setOnSeekBarProgressListener(listener: OnSeekBarProgressListener) {
        mListener = listener
    }
}
