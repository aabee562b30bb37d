/*
 * Slider that derives a shade from a base color, drawn along whichever axis is longer (width >
 * height picks horizontal). onLayout sizes the thumb, the track rectangle and the gradient.
 * Touches clamp mLocation, and callBack turns it into a 0..1 progress and a color for the
 * listener. A progress set before the view has a size waits in mResetProgress until layout.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.seek

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import androidx.annotation.FloatRange
import com.zaldelia.utils.ScreenUtils

class PaintSaturationSeekBar : BaseSeekBar {

    companion object {
        /**
         * Share of the HSV range swept, so each end stops at 1 - 0.8 = 0.2 saturation or value,
         * never at 0.
         */
        private const val THRESHOLD = 0.8f
    }

    private val mPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private var mListener: OnSeekBarColorListener? = null

    private var mLinearGradient: LinearGradient? = null

    /**
     * Thumb center along the long axis in pixels; -1 means no position yet and suppresses drawing.
     */
    private var mLocation = -1f

    private var mPaintWidth = ScreenUtils.dip2px(1f)

    private var mCircleRadius = 0f

    private val mPadding = ScreenUtils.dip2px(1f)

    private var mColor = Color.RED

    private val mRectF = RectF()

    private var mBgHeight = 0f

    /**
     * Progress waiting for a non-zero size, where -1 means none is pending; getProgress reports it
     * while it is pending.
     */
    private var mResetProgress = -1f

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeWidth = mPaintWidth
    }

    /**
     * Below 0.5, saturation rises from 0.2 to 1.0; above 0.5, value falls from 1.0 to 0.2; exactly
     * 0.5 gives the base color. For example, 0.25 gives saturation 0.8*0.5+0.2 = 0.6. The base
     * color's own saturation or value is replaced, not scaled.
     */
    private fun callBack() {
        val progress = getProgress()
        var resultColor: Int
        // Black has no hue or saturation, so value runs instead from 1 at progress 0 (white) down
        // to 0 at progress 1, giving a grey scale.
        if (mColor == Color.BLACK) {
            val hsv = FloatArray(3)
            Color.colorToHSV(mColor, hsv)
            hsv[2] = 1 - progress
            resultColor = Color.HSVToColor(hsv)
        } else if (progress < 0.5f) {
            val hsv = FloatArray(3)
            Color.colorToHSV(mColor, hsv)
            hsv[1] = THRESHOLD * ((progress / 0.5f)) + (1 - THRESHOLD)
            resultColor = Color.HSVToColor(hsv)
        } else if (progress > 0.5f) {
            val hsv = FloatArray(3)
            Color.colorToHSV(mColor, hsv)
            hsv[2] = 1 - (THRESHOLD * ((progress - 0.5f) / 0.5f))
            resultColor = Color.HSVToColor(hsv)
        } else {
            resultColor = mColor
        }
        mListener?.onColorChange(resultColor)
        mListener?.onProgressChange(progress)
    }

    /**
     * The thumb travels the long side minus the thumb radius plus padding at each end. In a 200x20
     * view with padding 2 and radius 8, progress 0.5 gives 180*0.5+10 = 100. Any pending progress
     * is cleared.
     */
    private fun changeProgress(@FloatRange(from = 0.0, to= 1.0) progress: Float,
                               reDraw: Boolean = true) {
        mResetProgress = -1f
        val max = Math.max(width, height).toFloat()
        mLocation = (max - (mCircleRadius + mPadding) * 2) * progress + (mCircleRadius + mPadding)
        if (reDraw) {
            reDraw()
        }
    }

    /**
     * Inverse of changeProgress over the same travel: (100-10)/180 = 0.5 in that example. When the
     * travel is zero or negative, as before layout, it returns 0 instead of dividing.
     */
    private fun getProgress(): Float {
        if (mResetProgress == -1f) {
            val max = Math.max(width, height)
            val v1 = max - (mCircleRadius + mPadding) * 2
            val v2 = mLocation - mCircleRadius - mPadding
            val result = if (v1 <= 0) 0f else (v2 / v1)
            return result
        } else {
           return mResetProgress
        }
    }

    private fun reDraw() {
        this@PaintSaturationSeekBar.invalidate()
    }


    /**
     * The shader spans from the thumb's lowest to highest center, so the gradient ends line up
     * with the thumb's extremes. Horizontally, a non-black base runs from its 0.2-saturation tint
     * through the base to its 0.2-value shade, matching callBack at progress 0, 0.5 and 1.
     */
    private fun resetLinear() {
        if (mColor == Color.BLACK) {
            mLinearGradient = if (width > height) {
                LinearGradient(
                    (mCircleRadius + mPadding),
                    (height / 2f),
                    (width - mCircleRadius - mPadding), (height / 2f),
                    intArrayOf(
                        Color.WHITE, mColor
                    ), null,
                    Shader.TileMode.CLAMP
                )
            } else {
                LinearGradient(
                    (width / 2f),
                    (mCircleRadius + mPadding),
                    (width / 2f),
                    (height - mCircleRadius - mPadding),
                    intArrayOf(
                        mColor, Color.WHITE
                    ), null,
                    Shader.TileMode.CLAMP
                )
            }
        } else {
            val midColor = mColor
            val a = FloatArray(3)
            Color.colorToHSV(midColor, a)
            a[1] = (1-THRESHOLD)
            val rightColor = Color.HSVToColor(a)
            val b = FloatArray(3)
            Color.colorToHSV(midColor, b)
            b[2] = (1-THRESHOLD)
            val leftColor = Color.HSVToColor(b)
            mLinearGradient = if (width > height) {
                LinearGradient(
                    (mCircleRadius + mPadding),
                    (height / 2f),
                    (width - mCircleRadius - mPadding), (height / 2f),
                    intArrayOf(
                        rightColor, midColor, leftColor
                    ), null,
                    Shader.TileMode.CLAMP
                )
            } else {
                LinearGradient(
                    (width / 2f),
                    (mCircleRadius + mPadding),
                    (width / 2f),
                    (height - mCircleRadius - mPadding),
                    intArrayOf(
                        leftColor, midColor, rightColor
                    ), null,
                    Shader.TileMode.CLAMP
                )
            }
        }
    }

    /**
     * Draws nothing until layout has produced a gradient, a position and a radius. The shader is
     * cleared after the filled track so that the outline is plain white.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mLinearGradient == null) {
            return
        }
        if (mLocation == -1f) {
            return
        }
        if (mCircleRadius == 0f) {
            return
        }
        mPaint.style = Paint.Style.FILL
        mPaint.shader = mLinearGradient
        val rx = ScreenUtils.dip2px(5f)
        val ry = rx
        canvas.drawRoundRect(mRectF, rx, ry, mPaint)
        mPaint.shader = null
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.WHITE
        canvas.drawRoundRect(mRectF, rx, ry, mPaint)
        mPaint.style = Paint.Style.FILL
        mPaint.color = Color.WHITE
        if (width > height) {
            canvas.drawCircle(
                mLocation, (height / 2f),
                mCircleRadius, mPaint
            )
        } else {
            canvas.drawCircle(
                (width / 2f),
                mLocation, mCircleRadius, mPaint
            )
        }
        mPaint.color = Color.BLACK
        mPaint.style = Paint.Style.STROKE
        if (width > height) {
            canvas.drawCircle(
                mLocation, (height / 2f),
                mCircleRadius, mPaint
            )
        } else {
            canvas.drawCircle(
                (width / 2f),
                mLocation, mCircleRadius, mPaint
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (height == 0 || width == 0) {
            return
        }
        // Half the short side less padding keeps the whole circle inside the view; a 20 px high
        // view with padding 2 gets radius 8.
        mCircleRadius = (Math.min(height, width)) / 2f - mPadding
        if (mLocation == -1f) {
            mLocation = mCircleRadius + mPadding
        }
        // Track thickness is two fifths of the short side, centered across it: a 20 px side gives
        // 8 px, spanning 6 to 14.
        mBgHeight = (Math.min(height, width)) * 2f / 5f
        if (width > height) {
            mRectF.set(
                (mCircleRadius + mPadding),
                ((height - mBgHeight) / 2f),
                (width - mCircleRadius - mPadding),
                (height - ((height - mBgHeight) / 2f))
            )
        } else {
            mRectF.set(
                ((width - mBgHeight) / 2f),
                mCircleRadius + mPadding,
                (width - ((width - mBgHeight) / 2f)),
                (height - mCircleRadius - mPadding)
            )
        }
        // The gradient depends on the size just computed, and a pending progress can only be
        // turned into a pixel position now.
        resetLinear()
        if (mResetProgress != -1f) {
            changeProgress(mResetProgress, false)
        }
    }

    /**
     * With the 200 px example, a coordinate of -5 is clamped to 10 and 250 is clamped to 190.
     * After clamping, the listener is notified and the view is redrawn.
     */
    override fun onTouchChange(x: Float, y: Float) {
        var location = if (width > height) {
            x
        } else {
            y.toFloat()
        }
        location = when {
            location < mPadding + mCircleRadius -> mCircleRadius + mPadding
            location > (Math.max(width, height) - mPadding - mCircleRadius) -> {
                (Math.max(width, height) - mPadding - mCircleRadius)
            }
            else -> location
        }
        mLocation = location

        callBack()

        reDraw()
    }

    fun setOnSeekBarProgressListener(listener: OnSeekBarColorListener) {
        this.mListener = listener
    }

    /**
     * Without a size no pixel position can be computed, so the value is stored for onLayout.
     */
    fun setProgress(@FloatRange(from = 0.0, to= 1.0) progress: Float, reDraw: Boolean = true) {
        if (width == 0 || height == 0) {
            mResetProgress = progress
        } else {
            changeProgress(progress, reDraw)
        }
    }

    /**
     * Notifies the listener at once with the current progress, so the reported color follows the
     * new base without a touch.
     */
    fun setSaturationColor(color: Int) {
        this.mColor = color
        resetLinear()
        callBack()
        reDraw()
    }

}
