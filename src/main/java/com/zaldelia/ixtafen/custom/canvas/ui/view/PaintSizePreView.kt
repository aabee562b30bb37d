package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.zaldelia.utils.ScreenUtils

/**
 * Preview dot of the brush: a circle as wide as the stroke on screen, in the brush colour, with a
 * grey edge so a white brush still shows.
 */
class PaintSizePreView : View {
    private val mPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private val mEdgeWidth = ScreenUtils.dip2px(1f)
    private val mEdgeColor = Color.parseColor("#B1B1B1")
    private var mColor = Color.BLACK
    private var mSize = 0f

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = mSize / 2f
        mPaint.color = mEdgeColor
        canvas.drawCircle(width / 2f, height / 2f, radius + mEdgeWidth, mPaint)
        mPaint.color = mColor
        canvas.drawCircle(width / 2f, height / 2f, radius, mPaint)
    }

    /**
     * size is the stroke width in screen pixels, the diameter of the dot.
     */
    fun setSize(color: Int, size: Float) {
        mColor = color
        mSize = size
        invalidate()
    }
}
