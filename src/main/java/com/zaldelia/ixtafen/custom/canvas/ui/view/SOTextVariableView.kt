/*
 * Draws a title that cross-fades from a default color to a selected color and grows from the min
 * to the max text size as progress goes from 0 to 1, with an optional colored dot at the title's
 * upper right. Text is always rendered at max size into an offscreen bitmap sized in onLayout, and
 * onDraw only copies that bitmap through a scale matrix. Title, color and size setters only store
 * values; they show at the next setProgress, setMsgColor or reMeasure, which repaint the bitmap
 * and rebuild the matrix.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat

import com.zaldelia.utils.BitmapUtil
import com.zaldelia.utils.CanvasUtil
import com.zaldelia.utils.ScreenUtils

class SOTextVariableView : View {
    companion object {
        private val SPACE_WIDTH = ScreenUtils.dip2px(6f)
    }
    private var mProgress = 0f
    private var mDrawFilter: PaintFlagsDrawFilter = PaintFlagsDrawFilter(
        0,
        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mTitle: String = ""
    private var mMaxSize = ScreenUtils.dip2px(20f)
    private var mMinSize = ScreenUtils.dip2px(12f)
    private var mSelectColor = Color.BLACK
    private var mDefaultColor = Color.parseColor("#808080")
    private val mMatrix = Matrix()
    private var mDefaultColorAlpha = 255
    private var mSelectColorAlpha = 255
    private val mTextRect = Rect()
    private var mMsgColor: Int = 0
    private var mMsgCircleSize: Float = 0f
    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null

    constructor(context: Context?) : super(context)

    init {
        initPaint()
    }

    /**
     * Keeps the bitmap when it is still usable and matches the view size; otherwise it recycles
     * the old one and allocates a new one with its canvas, so a relayout at the same size
     * allocates nothing.
     */
    private fun createBitmap() {
        if (width > 0 && height > 0) {
            if (BitmapUtil.isCanUse(mBitmap) && mBitmap != null && width == mBitmap!!.width && mBitmap != null && height == mBitmap!!.height) {
                // 不需要创建
            } else {
                BitmapUtil.recycle(mBitmap)
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                mCanvas = Canvas(mBitmap!!)
                reDraw()
            }
        }
    }

    private fun initPaint() {
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.style = Paint.Style.FILL
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.textSize = mMaxSize.toFloat()
    }

    private fun reDraw() {
        drawText()
        resetMatrix()
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun resetMatrix() {
        // Linear from min/max at progress 0 to 1 at progress 1; with 12 and 20, progress 0.5 gives
        // 0.6 + 0.4 * 0.5 = 0.8. The pivot at center x and three quarters of the height stays
        // fixed while the text scales.
        val scaleFactor = mMinSize.toFloat() / mMaxSize.toFloat() + (1.0F - mMinSize.toFloat() / mMaxSize.toFloat()) * mProgress
        mMatrix.setScale(
            scaleFactor,
            scaleFactor,
            width / 2.0f,
            3f * height / 4.0f
        )
    }

    private fun drawText() {
        mCanvas?.run {
            // Clears the previous frame, then draws the same title twice at the same spot, with
            // alphas scaled by 1 - progress and by progress, so the two colors blend into a
            // cross-fade.
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            mPaint.color = mDefaultColor
            mPaint.alpha = (mDefaultColorAlpha * (1 - mProgress)).toInt()
            val baseline = CanvasUtil.getTextBaselineY(mPaint, mBitmap!!.height / 2f)
            drawText(mTitle, mBitmap!!.width / 2f, baseline, mPaint)

            mPaint.color = mSelectColor
            mPaint.alpha = (mSelectColorAlpha * mProgress).toInt()
            drawText(mTitle, mBitmap!!.width / 2f, baseline, mPaint)

            mPaint.getTextBounds(mTitle, 0, mTitle.length, mTextRect)
            // 消息圆点
            mPaint.color = mMsgColor
            // The dot's center is the right edge of the centered text plus half the dot, pulled
            // left by a third of the dot size, and a sixth of the dot above the text's top; a size
            // of 0 gives radius 0.
            drawCircle(
                (mBitmap!!.width + mTextRect.width() + mMsgCircleSize) / 2f - mMsgCircleSize / 3,
                (mBitmap!!.height - mTextRect.height()) / 2f - mMsgCircleSize / 6,
                mMsgCircleSize / 2f,
                mPaint
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (BitmapUtil.isCanUse(mBitmap)) {
            canvas.drawFilter = mDrawFilter
            canvas.drawBitmap(mBitmap!!, mMatrix, null)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        createBitmap()
    }

    fun reMeasure(){
        mPaint.textSize = mMaxSize.toFloat()
        // 6dp on each side of the title measured at max size, matching the size at which the
        // bitmap holds the text.
        val width = SPACE_WIDTH*2 + mPaint.measureText(mTitle)
        var lp = layoutParams
        if (lp==null){
            lp = ViewGroup.LayoutParams(width.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams = lp
        }else{
            lp.width = width.toInt()
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams = lp
        }
        reDraw()
    }

    fun setTitle(title: String) {
        this.mTitle = title
    }

    fun setTextDefaultColor(textColor: Int) {
        this.mDefaultColor = textColor
        // Keeps the color's own alpha byte so the cross-fade scales it; 0x80FF0000 gives 128.
        this.mDefaultColorAlpha = (textColor shr 24) and 0xff
    }

    fun setTextSelectColor(textColor: Int) {
        this.mSelectColor = textColor
        this.mSelectColorAlpha = (textColor shr 24) and 0xff
    }

    fun setMaxStateTextSize(textSize: Float) {
        this.mMaxSize = textSize
    }

    fun setMinStateTextSize(textSize: Float) {
        this.mMinSize = textSize
    }

    fun setProgress(progress: Float) {
        this.mProgress = progress
        reDraw()
    }

    fun setMsgColor(msgColor: Int, size: Float) {
        this.mMsgColor = msgColor
        this.mMsgCircleSize = size
        reDraw()
    }

}
