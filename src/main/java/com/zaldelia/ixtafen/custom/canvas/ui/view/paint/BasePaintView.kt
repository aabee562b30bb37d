/*
 * Draws a pen model from stacked bitmaps, tints its ink and nib with one chosen color, and can
 * show a percentage label over the ink. Subclasses supply the four drawable ids, and every bitmap
 * decodes lazily on first access, which the first onMeasure triggers through the shadow bitmap.
 * onDraw shifts the canvas and passes control to drawPortrait or drawLandscape. Both run the same
 * layer-and-tint sequence and end in drawText. Setters store the progress, color or label flag and
 * then invalidate. destroy recycles every bitmap, and after that onDraw returns without drawing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.paint

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.utils.CanvasUtil
import com.zaldelia.utils.ScreenUtils

abstract class BasePaintView(context: Context?, attrs: AttributeSet?) : View(context, attrs, 0) {
    /**
     * Holds the model color that tints the ink and nib; it is only used for the tint rectangles,
     * so curColor reads it back directly.
     */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Each lazy bitmap is decoded through loadVarBitmap the first time any draw, measure,
     * isRecycled or destroy call touches it.
     */
    private val mBitmapShadow by lazy { loadVarBitmap(penShadowDrawableId) }
    abstract val penShadowDrawableId : Int
    private val mBitmapPenBox by lazy { loadVarBitmap(penBoxDrawableId) }
    abstract val penBoxDrawableId : Int
    private val mBitmapNib by lazy { loadVarBitmap(penNibDrawableId) }
    abstract val penNibDrawableId : Int
    private val mBitmapPenInk by lazy { loadVarBitmap(penInkDrawableId) }
    abstract val penInkDrawableId : Int
    private val mBitmapTextBg by lazy { loadVarBitmap(R.drawable.img_paint_text_bg) }

    // 图片透明化
    private val mXfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
    private val mTextPaint by lazy {
        val p = TextPaint(Paint.ANTI_ALIAS_FLAG)
        p.isFakeBoldText = true
        p.color = Color.WHITE
        p
    }
    private var isShowProgress = false

    /**
     * Fraction of the shadow bitmap height by which the content is pushed down or right: 0.16 when
     * ScreenUtils.isPad() returns true, otherwise 0.25.
     */
    private val mTranslateScale = if (ScreenUtils.isPad()) 0.16f else 0.25f

    /**
     * Ink fill fraction, where 1 fills the ink bitmap up to its top and 0 leaves the color band at
     * its lowest edge; it starts full.
     */
    private var mProgress = 1f

    val curColor: Int
        get() = mPaint.color

    init {
        mPaint.style = Paint.Style.FILL
    }

    /**
     * The shadow bitmap sets the view size, with width and height swapped when the configuration
     * is not portrait, so it is the first bitmap decoded.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setMeasuredDimension(mBitmapShadow.width, mBitmapShadow.height)
        } else {
            setMeasuredDimension(mBitmapShadow.height, mBitmapShadow.width)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 图片未加载回收状态的绘制以及视图未初始化状态的绘制
        if(width == 0 || height == 0 || isRecycled()) return
        // The branch follows the view's own aspect, not the configuration, so a view measured in
        // landscape takes the rotated path.
        if(width < height) { // 竖屏
            canvas.save()
            // 整体下偏移
            canvas.translate(0f, mBitmapShadow.height * mTranslateScale)
            drawPortrait(canvas)
            canvas.restore()
        } else {  // 横屏
            canvas.save()
            // Centres the square drawing area horizontally and then adds the same shadow-based
            // offset that portrait applies vertically.
            canvas.translate((width - height) / 2f + mBitmapShadow.height * mTranslateScale, 0f)
            drawLandscape(canvas)
            canvas.restore()
        }
    }

    private fun drawLandscape(canvas: Canvas) {
        canvas.save()
        // After this -90 degree turn about the centre, the portrait layout is drawn unchanged; the
        // outer restore at the end undoes it.
        canvas.rotate(-90f, width / 2f, height / 2f)

        // 绘制笔影
        canvas.drawBitmap(mBitmapShadow, (width - mBitmapShadow.width) / 2f, (height - mBitmapShadow.height).toFloat(), null)
        // 创建 笔水 图层
        var layerId = canvas.saveLayer(0f, (height - mBitmapPenInk.height).toFloat(), width.toFloat(), height.toFloat(), null)
        // 绘制笔水
        canvas.drawBitmap(mBitmapPenInk, (width - mBitmapPenInk.width) / 2f, (height - mBitmapPenInk.height).toFloat(), null)
        // 透明化笔水
        mPaint.xfermode = mXfermode
        // 绘制笔水颜色
        canvas.drawRect(0f, height - mBitmapShadow.height * mTranslateScale - (height - mBitmapShadow.height * mTranslateScale - (height - mBitmapPenInk.height)) * mProgress, width.toFloat(), height.toFloat(), mPaint)
        // Inside the layer the SRC_IN rectangle keeps the model color only where the ink bitmap is
        // opaque, so merging the layer paints colored ink up to the computed top.
        canvas.restoreToCount(layerId)
        mPaint.xfermode = null


        // 创建 笔尖 图层
        layerId = canvas.saveLayer(0f, (height - mBitmapPenBox.height - mBitmapNib.height).toFloat(), width.toFloat(), (height - mBitmapPenBox.height).toFloat(), null)
        // 绘制笔尖
        canvas.drawBitmap(mBitmapNib, (width - mBitmapNib.width) / 2f, (height - mBitmapPenBox.height - mBitmapNib.height).toFloat(), null)
        // 透明化笔尖
        mPaint.xfermode = mXfermode
        // 绘制笔尖模型颜色
        canvas.drawRect(0f, (height - mBitmapPenBox.height - mBitmapNib.height).toFloat(), width.toFloat(), (height - mBitmapPenBox.height).toFloat(), mPaint)
        canvas.restoreToCount(layerId)
        mPaint.xfermode = null

        // 绘制笔盒
        canvas.drawBitmap(mBitmapPenBox, (width - mBitmapPenBox.width) / 2f, (height - mBitmapPenBox.height).toFloat(), null)

        // 执行完画横屏之前，保存一下画布
        canvas.save()
        // 文字背景顶部位置，文字绕其中心转回正向
        val y = (height - 2 * mBitmapPenInk.height / 3).toFloat() - mBitmapTextBg.height
        // Turns the label back by +90 degrees about the centre of its background so that the
        // progress text reads upright.
        canvas.rotate(90f, width / 2f, y + mBitmapTextBg.height / 2)
        drawText(canvas)
        // 文字部分恢复画布
        canvas.restore()
        // 竖屏恢复
        canvas.restore()
    }

    /**
     * Layers are painted bottom-up: shadow, tinted ink, tinted nib, then the pen box over both, so
     * the box covers the tint edges.
     */
    private fun drawPortrait(canvas: Canvas) {
        // 绘制笔影
        canvas.drawBitmap(mBitmapShadow, (width - mBitmapShadow.width) / 2f, (height - mBitmapShadow.height).toFloat(), null)

        // 创建 笔水 图层
        var layerId = canvas.saveLayer(0f, (height - mBitmapPenInk.height).toFloat(), width.toFloat(), height.toFloat(), null)
        // 笔水颜色顶部位置
        val top = height - mBitmapShadow.height * mTranslateScale - (height - mBitmapShadow.height * mTranslateScale - (height - mBitmapPenInk.height)) * mProgress
        // 绘制笔水
        canvas.drawBitmap(mBitmapPenInk, (width - mBitmapPenInk.width) / 2f, (height - mBitmapPenInk.height).toFloat(), null)
        // 绘制笔水颜色
        mPaint.xfermode = mXfermode
        // With height 400, shadow 300 (offset 75) and ink 200, top is 325 at progress 0, 262.5 at
        // 0.5 and 200 at 1, linear between the offset line and the ink bitmap top.
        canvas.drawRect(0f, top, width.toFloat(), height.toFloat(), mPaint)
        canvas.restoreToCount(layerId)
        mPaint.xfermode = null


        // 创建 笔尖 图层
        layerId = canvas.saveLayer(0f, (height - mBitmapPenBox.height - mBitmapNib.height).toFloat(), width.toFloat(), (height - mBitmapPenBox.height).toFloat(), null)
        // 绘制笔尖
        canvas.drawBitmap(mBitmapNib, (width - mBitmapNib.width) / 2f, (height - mBitmapPenBox.height - mBitmapNib.height).toFloat(), null)
        // 绘制笔尖模型颜色
        mPaint.xfermode = mXfermode
        // The nib layer and the rectangle cover exactly the nib's band just above the pen box, so
        // the tint cannot reach the box or the ink.
        canvas.drawRect(0f, (height - mBitmapPenBox.height - mBitmapNib.height).toFloat(), width.toFloat(), (height - mBitmapPenBox.height).toFloat(), mPaint)
        canvas.restoreToCount(layerId)
        mPaint.xfermode = null

        // 绘制笔盒
        canvas.drawBitmap(mBitmapPenBox, (width - mBitmapPenBox.width) / 2f, (height - mBitmapPenBox.height).toFloat(), null)


        // 进度显示
        drawText(canvas)
    }

    /**
     * Places the label background one third of the ink height above the ink bitmap's top, measured
     * from the view bottom, and centres the number and percent sign in it.
     */
    private fun drawText(canvas: Canvas) {
        // 未开启进度显示时不绘制
        if(!isShowProgress) return
        val yTop = (height - 2 * mBitmapPenInk.height / 3).toFloat() - mBitmapTextBg.height

        // 绘制进度文字背景
        canvas.drawBitmap(mBitmapTextBg, (width - mBitmapTextBg.width) / 2f, yTop, null)
        // 绘制进度值
        val num = "${(mProgress * 100).toInt()}"
        // Sizes scale with the background height; at 44 px the number is 26 px, the percent sign
        // 16 px and the gap between them 5.5 px.
        val numTextSize = mBitmapTextBg.height * 13f / 22
        val percentTextSize = mBitmapTextBg.height * 8f / 22
        val intervalWidth = mBitmapTextBg.height / 8f
        mTextPaint.textSize = numTextSize
        val textRect = Rect()
        // 进度值位置计算
        mTextPaint.getTextBounds(num, 0, num.length, textRect)
        val numTextHeight = textRect.height()
        val numTextWidth = textRect.width()
        // Both baselines are computed around the background's vertical centre, each after its own
        // text size is set, because the helper reads the paint's current metrics.
        val numTextBaseline = CanvasUtil.getTextBaselineY(mTextPaint, yTop + mBitmapTextBg.height / 2f)
        mTextPaint.textSize = percentTextSize
        mTextPaint.getTextBounds("%", 0, 1, textRect)
        val percentTextWidth = textRect.width()
        val percentTextBaseline = CanvasUtil.getTextBaselineY(mTextPaint, yTop + mBitmapTextBg.height / 2f)
        // 绘制进度值以及百分号
        mTextPaint.textSize = numTextSize
        // The combined width of number, gap and percent sign is centred; textRect now holds the
        // percent bounds from the second getTextBounds.
        canvas.drawText(num, (width - numTextWidth - intervalWidth - percentTextWidth) / 2f, numTextBaseline, mTextPaint)
        mTextPaint.textSize = percentTextSize
        // The percent baseline is shifted down by half the height difference between the number
        // and the sign.
        canvas.drawText("%", (width - numTextWidth - intervalWidth - percentTextWidth) / 2f + numTextWidth + intervalWidth, percentTextBaseline + (numTextHeight - textRect.height()) / 2, mTextPaint)
    }

    /**
     * Reading each property forces its lazy decode, so a bitmap not loaded yet is decoded here
     * rather than reported as missing.
     */
    private fun isRecycled() = (mBitmapShadow.isRecycled || mBitmapPenBox.isRecycled || mBitmapNib.isRecycled
            || mBitmapPenInk.isRecycled || mBitmapTextBg.isRecycled)

    /**
     * Skips the redraw when both values match after truncation to hundredths; from 0.50, a call
     * with 0.505 is ignored, while 0.51 is stored.
     */
    open fun setProgress(progress: Float) {
        if ((mProgress * 100).toInt() / 100f == (progress * 100).toInt() / 100f) return
        mProgress = progress
        reDraw()
    }

    /**
     * Stores every value and redraws without the hundredths check, so small animated steps still
     * move the ink.
     */
    open fun setSmoothProgress(progress: Float) {
        mProgress = progress
        reDraw()
    }

    fun setShowProgressText(isShow: Boolean) {
        isShowProgress = isShow
        reDraw()
    }

    /**
     * Changes the tint of both ink and nib, because the two tint rectangles share this paint.
     */
    fun setModelColor(@ColorInt color: Int) {
        mPaint.color = color
        reDraw()
    }

    /**
     * Decodes at the density scaling that BitmapFactory applies to the resource.
     */
    private fun loadVarBitmap(@DrawableRes vId: Int): Bitmap = BitmapFactory.decodeResource(resources, vId)

    private fun reDraw() {
        invalidate()
    }

    /**
     * Any bitmap not loaded yet is decoded here before it is recycled; after this call isRecycled
     * is true and onDraw stops drawing.
     */
    fun destroy() {
        mBitmapShadow.recycle()
        mBitmapPenBox.recycle()
        mBitmapNib.recycle()
        mBitmapPenInk.recycle()
        mBitmapTextBg.recycle()
    }
}
