/*
 * Renders a DrawData element list into a new offscreen bitmap of canvasWidth × canvasHeight times
 * scale, optionally over a paper image loaded from paperPath. getBitmap first composes the paper
 * layer into mPaperBitmap and copies it into the result. drawContent then walks the elements in
 * order and hands each to reallyDrawAttr. Element coordinates are in unscaled canvas units and
 * pass through a scale matrix. Rubber elements either restore the paper under them or cut to
 * transparency when there is no paper.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.TextUtils

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData
import com.zaldelia.ixtafen.custom.canvas.game.util.createPath
import com.zaldelia.ixtafen.custom.canvas.game.util.drawFixCenterBitmap
import com.zaldelia.ixtafen.custom.canvas.game.util.getDownBitmap
import com.zaldelia.ixtafen.custom.canvas.game.util.setPaintAttr
import com.zaldelia.utils.MatrixUtils

class DrawSketchOneBitmap constructor(
    private val drawData: DrawData,
    private val paperPath: String?,
    private val scale: Float = 1f
) {

    /**
     * Stroke paint, reconfigured by setPaintAttr for every element and given a transfer mode only
     * for the duration of one draw.
     */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPaintBitmap = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Background plus paper at output size, built by getBitmap; null when no path is given or
     * decoding fails, which also turns off paper-restoring erasing.
     */
    private var mPaperBitmap: Bitmap? = null

    private val mRectFMask = RectF()
    private val mRectFIndex = RectF()
    private val mIndexMatrix = Matrix()

    /**
     * Used for rubber elements when there is no paper, so erased areas become transparent in the
     * ARGB_8888 output.
     */
    private val mXfermodeDstOut = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) // 去除相交部分
    private val mXfermodeSrcIn = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) // 两图相交部分显示上层图片
    /**
     * Holds DARKEN, so each channel keeps the darker of the stroke and the existing pixel; applied
     * to PAINT_MASKER elements.
     */
    private val mXfermodeMultiply = PorterDuffXfermode(PorterDuff.Mode.DARKEN)

    private var mListener: OnDrawListener? = null

    init {
        mRectFMask.set(0f, 0f, drawData.canvasWidth.toFloat(), drawData.canvasHeight.toFloat())
    }

    /**
     * Size truncates toward zero, e.g. width 1001 at scale 0.5 gives 500 pixels; a size that
     * truncates to 0 makes createBitmap throw.
     */
    private fun createDataBitmap() = Bitmap.createBitmap(
        (drawData.canvasWidth * scale).toInt(),
        (drawData.canvasHeight * scale).toInt(), Bitmap.Config.ARGB_8888
    )

    /**
     * Elements are drawn in list order, so later strokes composite over earlier ones and an eraser
     * only affects what is already drawn.
     */
    private fun drawContent(
        canvas: Canvas,
        paint: Paint,
        bitmapPaint: Paint,
        start: Int,
        end: Int,
        bitmapCacheMatrix: Matrix,
        srcCacheMatrix: Matrix
    ) {
        for (index in start until end) {
            val instance = drawData.data[index]
            reallyDrawAttr(
                instance,
                index,
                canvas,
                paint,
                bitmapPaint,
                true,
                bitmapCacheMatrix,
                srcCacheMatrix
            )
            // Progress is relative to end, not to end minus start: with end 4 it reports 0.25,
            // 0.5, 0.75 and 1.0. An end of 0 skips the loop and never divides.
            mListener?.onDrawProgress((index + 1) * 1.0f / end)
        }
    }

    private fun drawLine(canvas: Canvas, paint: Paint, indexKey: Int, lineData: LineData) {
        if (lineData.points.isEmpty())
            return
        canvas.drawPath(getQuadToPath(lineData.points, indexKey), paint)
    }

    private fun drawPaper(
        canvas: Canvas,
        width: Int,
        height: Int,
        bitmapPaint: Paint? = null
    ) {
        mPaperBitmap?.also {
            val matrix = Matrix()
            val srcSize = floatArrayOf(it.width.toFloat(), it.height.toFloat())
            MatrixUtils.setAdapterMatrix(
                matrix, srcSize, width, height
            )
            canvas.drawBitmap(it, matrix, bitmapPaint)
        }
    }

    /**
     * Paints the stroke into an isolated layer, then draws the paper with SRC_IN so only paper
     * pixels inside the stroke survive. Restoring the layer composites that patch over the canvas,
     * so the erased area shows paper again.
     */
    private fun drawPaperClear(
        bean: BaseAttribute,
        index: Int,
        canvas: Canvas,
        paint: Paint,
        bitmapPaint: Paint,
        bitmapCacheMatrix: Matrix,
        srcCacheMatrix: Matrix
    ) {
        mRectFMask.set(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        // The layer must be open before the stroke is drawn; otherwise SRC_IN would act against
        // everything already on the canvas rather than just this stroke.
        val saveCount = getLayerCount(canvas, null, mRectFMask)
        setPaintAttr(paint, bean)
        when (bean.shapeType) {
            1 -> {
                canvas.save()
                canvas.concat(srcCacheMatrix)
                drawLine(canvas, paint, index, bean as LineData)
                canvas.restore()
            }
            2 -> {
                canvas.save()
                canvas.concat(srcCacheMatrix)
                drawPoint(canvas, paint, bean as PointData)
                canvas.restore()
            }
        }
        // 保留相交部分
        bitmapPaint.xfermode = mXfermodeSrcIn
        drawPaper(
            canvas,
            (drawData.canvasWidth * scale).toInt(),
            (drawData.canvasHeight * scale).toInt(), bitmapPaint
        )
        // Merges the layer down before the xfermode is cleared; bitmapPaint is shared, so leaving
        // SRC_IN on it would affect later paper draws.
        canvas.restoreToCount(saveCount)
        bitmapPaint.xfermode = null
    }

    private fun drawPoint(canvas: Canvas, paint: Paint, pointData: PointData) {
        canvas.drawPoints(pointData.pointF, paint)
    }

    /**
     * When lastMatrix is given, the rect is first mapped through its inverse into local
     * coordinates; drawPaperClear passes null, so the rect is used as is. Returns the save count
     * for restoreToCount.
     */
    private fun getLayerCount(canvas: Canvas, lastMatrix: Matrix?, rectF: RectF): Int {
        var drawRectF = rectF
        lastMatrix?.also {
            it.invert(mIndexMatrix)
            mIndexMatrix.mapRect(mRectFIndex, rectF)
            drawRectF = mRectFIndex
        }
        return canvas.saveLayer(drawRectF, null)
    }

    private fun getQuadToPath(list: FloatArray, indexKey: Int): Path {
        return createPath(list)
    }

    /**
     * shapeType 1 is cast to LineData and 2 to PointData. Any other value draws nothing, and a
     * mismatched type makes the cast throw.
     */
    private fun reallyDrawAttr(
        bean: BaseAttribute,
        index: Int,
        canvas: Canvas,
        paint: Paint,
        bitmapPaint: Paint,
        usePaintEffect: Boolean,
        bitmapCacheMatrix: Matrix,
        srcCacheMatrix: Matrix
    ) {
        // 擦除
        if (usePaintEffect && mPaperBitmap != null
            && bean.paintType == PaintType.PAINT_RUBBER
        ) {
            drawPaperClear(
                bean,
                index,
                canvas,
                paint,
                bitmapPaint,
                bitmapCacheMatrix,
                srcCacheMatrix
            )
        } else {
            setPaintAttr(paint, bean)
            when (bean.shapeType) {
                1 -> {
                    // The mode is set after setPaintAttr so that call cannot replace it; other
                    // paint types draw with no transfer mode.
                    if (usePaintEffect) {
                        if (bean.paintType == PaintType.PAINT_RUBBER) {
                            paint.xfermode = mXfermodeDstOut
                        } else if (bean.paintType == PaintType.PAINT_MASKER) {
                            paint.xfermode = mXfermodeMultiply
                        }
                    }
                    canvas.save()
                    // Maps unscaled coordinates to the output, e.g. at scale 0.5 a point at (200,
                    // 100) lands at (100, 50). save/restore keeps the matrix from accumulating
                    // across elements.
                    canvas.concat(srcCacheMatrix)
                    drawLine(canvas, paint, index, bean as LineData)
                    canvas.restore()
                    paint.xfermode = null
                }
                2 -> {
                    if (usePaintEffect) {
                        if (bean.paintType == PaintType.PAINT_RUBBER) {
                            paint.xfermode = mXfermodeDstOut
                        } else if (bean.paintType == PaintType.PAINT_MASKER) {
                            paint.xfermode = mXfermodeMultiply
                        }
                    }
                    canvas.save()
                    canvas.concat(srcCacheMatrix)
                    drawPoint(canvas, paint, bean as PointData)
                    canvas.restore()
                    paint.xfermode = null
                }
            }
        }
    }

    fun destroy() {
        mPaperBitmap?.recycle()
    }

    fun getBitmap(): Bitmap {
        val pTemp = createDataBitmap()
        // A null or empty path skips decoding; a failed decode also yields null, and the output
        // then starts fully transparent.
        val paperBmp = if (!TextUtils.isEmpty(paperPath)) {
            BitmapFactory.decodeFile(paperPath)
        } else {
            null
        }
        mPaperBitmap = if (paperBmp != null) {
            val tempBitmap = createDataBitmap()
            val canvas = Canvas(tempBitmap)
            // The background colour fills the whole layer, so areas not covered by the centred
            // paper are not transparent.
            canvas.drawColor(drawData.bgColor)
            val scaleBitmap = getDownBitmap(paperBmp,
                (drawData.canvasWidth * scale).toInt(),
                (drawData.canvasHeight * scale).toInt()
            )
            canvas.drawFixCenterBitmap(scaleBitmap)
            scaleBitmap.recycle()
            tempBitmap
        } else {
            null
        }

        val canvas = Canvas(pTemp)
        mPaperBitmap?.also {
            canvas.drawBitmap(it, 0f, 0f, null)
        }
        val end = drawData.dataSize
        val matrix = Matrix()
        val srcMatrix = Matrix()
        // Only the element matrix carries the scale, because the paper layer is already at output
        // size.
        srcMatrix.setScale(scale,scale)
        drawContent(
            canvas,
            mPaint,
            mPaintBitmap,
            0,
            end,
            matrix,
            srcMatrix
        )

        return pTemp
    }

    fun setDrawListener(listener: OnDrawListener) {
        this.mListener = listener
    }

    interface OnDrawListener {
        fun onDrawProgress(progress: Float)
    }
    }
