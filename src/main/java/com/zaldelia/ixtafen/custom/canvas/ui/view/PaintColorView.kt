package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.zaldelia.utils.ScreenUtils

/**
 * Colour circle of the profile-background picker. A selected one gets an outer ring of its colour
 * with a gap around the circle.
 */
class PaintColorView : View {
    private val mPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val mRingWidth = ScreenUtils.dip2px(1.5f)
    private val mGap = ScreenUtils.dip2px(2f)
    private var mColor = Color.BLACK
    private var isSelect = false
    private val mBgColor = Color.parseColor("#B1B1B1")

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val outRadius = Math.min(width, height) / 2f
        val radius = outRadius - mRingWidth - mGap
        if (isSelect) {
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = mRingWidth
            mPaint.color = mColor
            canvas.drawCircle(cx, cy, outRadius - mRingWidth / 2f, mPaint)
        }
        mPaint.style = Paint.Style.FILL
        // A thin grey edge keeps a white circle visible on a white page.
        mPaint.color = mBgColor
        canvas.drawCircle(cx, cy, radius, mPaint)
        mPaint.color = mColor
        canvas.drawCircle(cx, cy, radius - ScreenUtils.dip2px(.5f), mPaint)
    }

    /**
     * Pass isDraw = false to store the colour without invalidating.
     */
    fun setColor(color: Int, isDraw: Boolean = true) {
        this.mColor = color
        if (isDraw) {
            invalidate()
        }
    }

    /**
     * Pass isDraw = false to store the state without invalidating.
     */
    fun setSelect(select: Boolean, isDraw: Boolean = true) {
        this.isSelect = select
        if (isDraw) {
            invalidate()
        }
    }
}
