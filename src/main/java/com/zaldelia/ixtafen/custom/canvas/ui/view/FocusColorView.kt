/*
 * Draws a white disc filling the view's shorter side, then a disc of the chosen colour, 2dp
 * smaller in radius, on top, leaving a white ring. setFocusColor stores the colour and redraws.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.zaldelia.utils.ScreenUtils

/**
 * Round swatch of the colour the pen or marker draws with, ringed in white.
 */
class FocusColorView : View {
    private val mPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val mRingWidth = ScreenUtils.dip2px(2f)
    private var mColor = Color.TRANSPARENT

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = Math.min(width, height) / 2f
        mPaint.color = Color.WHITE
        canvas.drawCircle(width / 2f, height / 2f, radius, mPaint)
        mPaint.color = mColor
        // Example: a 40 px view at density 2 gives a white radius of 20 and a coloured radius of
        // 16. The default transparent colour leaves a plain white disc.
        canvas.drawCircle(width / 2f, height / 2f, radius - mRingWidth, mPaint)
    }

    fun setFocusColor(color: Int) {
        mColor = color
        invalidate()
    }
}
