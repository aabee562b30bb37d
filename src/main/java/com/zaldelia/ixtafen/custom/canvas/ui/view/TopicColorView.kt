/*
 * Draws a color swatch as two concentric circles: a gray one filling the smaller side less 1dp,
 * and the chosen color 0.5dp smaller on top, leaving a thin gray rim.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.zaldelia.utils.ScreenUtils

class TopicColorView : View {
    private val mPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val mPadding = ScreenUtils.dip2px(1f)
    private var mCircleOutRadius = 0f
    private var mCircleRadius = 0f
    private var mColor = Color.BLACK
    private val mBgColor = Color.parseColor("#B1B1B1")

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0) {
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
    }

    private fun reDraw() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint.color = mBgColor
        canvas.drawCircle(width / 2f, height / 2f, mCircleOutRadius, mPaint)

        mPaint.color = mColor
        canvas.drawCircle(width / 2f, height / 2f, mCircleRadius, mPaint)
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Radii are set only here, so before the first layout both are 0 and nothing visible is
        // drawn.
        mCircleOutRadius = Math.min(width, height) / 2f - mPadding
        mCircleRadius = mCircleOutRadius - ScreenUtils.dip2px(.5f)
    }

    /**
     * Passing false stores the color without invalidating, so it shows only at the next redraw.
     */
    fun setColor(color: Int, isDraw: Boolean = true) {
        this.mColor = color
        if (isDraw) {
            reDraw()
        }
    }

}
