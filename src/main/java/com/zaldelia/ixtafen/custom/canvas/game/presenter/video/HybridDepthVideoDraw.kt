/*
 * Replays a recorded sequence of strokes (paths or point sets) step by step, so a drawing appears
 * to be drawn over time. Each finished node is drawn in full onto a fix buffer, and the node in
 * progress is drawn only partially onto a separate last buffer. draw advances the current node by
 * one step, spills any leftover step into the following nodes, and then composites both buffers
 * over the paper bitmap through a matrix that fits them to the view. fixProgress, reDraw and
 * connectDraw jump to a percentage by locating the node and length for that point and rebuilding
 * or extending the fix buffer. Every entry point first asks the listener whether drawing for the
 * current touch count should be skipped.
 */
package com.zaldelia.ixtafen.custom.canvas.game.presenter.video

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import androidx.annotation.Size

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData
import com.zaldelia.ixtafen.custom.canvas.game.util.drawBitmap
import com.zaldelia.ixtafen.custom.canvas.game.util.drawFixCenterBitmap
import com.zaldelia.ixtafen.custom.canvas.game.util.setPaintAttr
import com.zaldelia.utils.toEach

/**
 * 描述:按进度绘制路径视频帧
 *
 */
internal class HybridDepthVideoDraw(
    private val data: HybridDepthData,
    private val mListener: OnVideoProgressListener
) : BaseVideoDraw() {


    /**
     * 画笔实体
     */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 填充 bitmap的画笔
     */
    private val mPaintBitmap = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 擦除bitmap画笔参数
     */
    private val mXfermodeDstOut = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    /**
     * SRC_IN keeps source pixels only where the destination already has pixels; the paper-eraser
     * methods use it so the paper bitmap shows only inside a stroke just drawn into a fresh layer.
     */
    private val mXfermodeSrcIn = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    /**
     * 图像叠加模式
     */
    private val mXfermodeMultiply = PorterDuffXfermode(PorterDuff.Mode.DARKEN)

    /**
     * 图片绘制转换矩阵
     */
    private val mBitmapMatrix = Matrix()

    /**
     * 当前touch次数
     */
    private var mTouchCount = -1L

    /**
     * 当前绘制子节点
     */
    internal var mChildIndex = 0

    /**
     * 当前index片段绘制的长度
     */
    internal var mChildCurLength = 0f

    /**
     * 目的路径
     */
    private val mDesPath = Path()

    /**
     * 路径测量器
     */
    private val mPathMeasure = PathMeasure()

    /**
     * 当前绘制节点的bitmap
     */
    private var mCanvasLast: Canvas? = null
    /**
     * Holds only the node in progress; drawLastIndexPath clears it to transparent on every call
     * before drawing, so it never accumulates finished nodes.
     */
    private var mBitmapLast: Bitmap? = null

    /**
     * 已完成节点的bitmap
     */
    private var mCanvasFix: Canvas? = null
    /**
     * Receives each node in full when it completes, is rebuilt from scratch by redraw, and in draw
     * is composited beneath mBitmapLast.
     */
    private var mBitmapFix: Bitmap? = null

    /**
     * 进度步长
     */
    private var mProgressStep = 0f

    /**
     * Both buffers take their width and height from data.measure in ARGB_8888; the fix buffer
     * starts with the paper bitmap at its origin when one is set.
     */
    init {
        mBitmapLast = createBitmap()
        mCanvasLast = Canvas(mBitmapLast!!)

        mBitmapFix = createBitmap()
        mCanvasFix = Canvas(mBitmapFix!!).apply {
            data.mBitmapPaper?.run {
                drawBitmap(this, 0f, 0f, null)
            }
        }
    }

    /**
     * 回调绘制过程
     */
    private fun callbackProgress() {
        // Progress is reported only when the listener does not skip the current touch count.
        if (mListener.isSkipDraw(mTouchCount)) return
        // Example: mProgressStep 150 over countStep 100 gives 1.5, which is clamped to 1f; 40 over
        // 100 reports 0.4.
        val stepPercent = mProgressStep / data.countStep
        mListener.onProgressChange(if (stepPercent > 1) 1f else stepPercent)
    }

    /**
     * 创建画板
     */
    private fun createBitmap(): Bitmap =
        Bitmap.createBitmap(data.measure[0], data.measure[1], Bitmap.Config.ARGB_8888)

    /**
     * 绘制图形属性
     */
    private fun drawAttr(
        canvas: Canvas,
        paint: Paint,
        bitmapPaint: Paint,
        attribute: BaseAttribute,
        pathInfo: PathInfo,
        matrix: Matrix
    ) {
        // With a paper bitmap, a rubber does not clear pixels but paints the paper back inside its
        // stroke through drawPaperClear, returning before the xfermode logic below.
        if (data.mBitmapPaper != null) {
            if (attribute.paintType == PaintType.PAINT_RUBBER) {
                //为擦除工具
                drawPaperClear(canvas, paint, bitmapPaint, attribute, pathInfo, matrix)
                return
            }
        }
        //设置画笔属性
        setPaintAttr(paint, attribute)
        // shapeType 1 draws pathInfo.path and 2 draws the PointData points; any other value draws
        // nothing. Both branches apply the matrix through save/concat/restore and then reset the
        // xfermode, so the shared paint returns to normal for the next attribute.
        when (attribute.shapeType) {
            1 -> {//绘制path
                // Without paper, a rubber uses DST_OUT to clear existing pixels under the stroke,
                // a masker uses the DARKEN mode held in mXfermodeMultiply, and other paint types
                // draw normally.
                if (attribute.paintType == PaintType.PAINT_RUBBER) {
                    //为擦除工具
                    paint.xfermode = mXfermodeDstOut
                } else if (attribute.paintType == PaintType.PAINT_MASKER) paint.xfermode = mXfermodeMultiply
                canvas.save()
                canvas.concat(matrix)
                val path = pathInfo.path!!
                canvas.drawPath(path, paint)
                canvas.restore()
                paint.xfermode = null
            }
            2 -> {//绘制点
                if (attribute.paintType == PaintType.PAINT_RUBBER) {
                    //为擦除工具
                    paint.xfermode = mXfermodeDstOut
                } else if (attribute.paintType == PaintType.PAINT_MASKER) paint.xfermode = mXfermodeMultiply
                canvas.save()
                canvas.concat(matrix)
                // The cast assumes shape type 2 attributes are PointData; any other class throws
                // ClassCastException.
                val attr = attribute as PointData
                canvas.drawPoints(attr.pointF, paint)
                canvas.restore()
                paint.xfermode = null
            }
        }
    }

    /**
     * 绘制属性给fixBitmap
     */
    private fun drawAttrToFix(bitmapPaint: Paint, index: Int) {
        // Always draws with mPaint and data.mTranslateMatrix; it is called when a node completes,
        // so its whole shape lands on the fix buffer.
        drawAttr(
            mCanvasFix!!,
            mPaint,
            bitmapPaint,
            data.getDrawData()[index],
            data.pathMap.getValue(index),
            data.mTranslateMatrix
        )
    }

    /**
     * 绘制最近一次的位图
     */
    private fun drawLastIndexBitmap(
        canvas: Canvas,
        lastIndex: Int,
        map: Map<Int, Bitmap>
    ): Int {
        // Walks back from lastIndex to the nearest key present in map, draws that bitmap at the
        // origin and returns its key. It returns -1 when lastIndex is negative or no smaller key
        // exists; for example, keys {0, 2} and lastIndex 3 draw key 2 and return 2.
        if (lastIndex < 0) return -1
        for (index in lastIndex downTo 0) {
            if (!map.containsKey(index)) continue
            canvas.drawBitmap(map.getValue(index), 0f, 0f, null)
            return index
        }
        return -1
    }

    /**
     * 绘制最近一次的路径
     */
    private fun drawLastIndexPath(
        paint: Paint,
        bitmapPaint: Paint,
        addStep: Float,
        isCallback: Boolean
    ) {
        // Stops when drawing has ended (-1), when the index is beyond the data, or after destroy;
        // otherwise the last buffer is wiped so it shows only this node's partial shape.
        if (mChildIndex == -1 || mChildIndex >= data.countSize || mCanvasLast == null) return
        mCanvasLast!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val attribute = data.getDrawData()[mChildIndex]
        val pathInfo = data.pathMap.getValue(mChildIndex)

        //设置画笔属性
        setPaintAttr(paint, attribute)
        when (attribute.shapeType) {
            1 -> {//绘制path
                // remain is -1 when the step stays inside the path, 0 when it lands exactly on the
                // path end, and positive when it overflows into the next node; isChild marks a
                // completed node, but only for a positive addStep.
                val remain = getPathRemainingStep(pathInfo.path!!, addStep)
                val isChild = remain != -1f && addStep > 0
                // Only the consumed part counts toward progress. Example: length 100,
                // mChildCurLength 90 and addStep 15 give remain 5, so progress rises by 10, the
                // length resets to 0, and 5 carries to the next node.
                mProgressStep += if (isChild) addStep - remain else addStep
                mChildCurLength = if (isChild) 0f else mChildCurLength + addStep
                // The callback fires only on the call that does not overflow, so a step spanning
                // several nodes reports once, at the end of the recursion.
                if (isCallback && (remain == -1f || remain == 0f)) callbackProgress()
                if (isChild) {
                    drawAttrToFix(bitmapPaint, mChildIndex)
                    // moveNextNode also returns true when it passes the last node; the recursive
                    // call then stops at the -1 guard. The skip check lets a newer touch interrupt
                    // the chain.
                    if (moveNextNode(mChildIndex + 1)) {
                        if (mListener.isSkipDraw(mTouchCount)) return
                        drawLastIndexPath(paint, bitmapPaint, remain, isCallback)
                    }
                } else {
                    // getPathRemainingStep has filled mDesPath with the segment from 0 to the
                    // current length, so the partial stroke is redrawn from the path start on
                    // every frame.
                    if (data.mBitmapPaper != null) {
                        if (attribute.paintType == PaintType.PAINT_RUBBER) {
                            //为擦除工具
                            drawPaperLastClearPath(
                                mCanvasLast!!,
                                paint,
                                bitmapPaint,
                                attribute,
                                mDesPath,
                                data.mTranslateMatrix
                            )
                            return
                        }
                    }
                    mCanvasLast?.apply {
                        save()
                        concat(data.mTranslateMatrix)
                        drawPath(mDesPath, paint)
                        restore()
                    }
                }
            }
            2 -> {//绘制点
                //点一次至少消耗该节点的全部步长
                val curCount = if (addStep < pathInfo.curCount) pathInfo.curCount else addStep
                val remain = getPointRemainingStep(pathInfo.curCount, curCount)
                val isChild = remain != -1f && addStep > 0
                mChildCurLength = if (isChild) 0f else mChildCurLength + curCount
                mProgressStep += if (isChild) curCount - remain else curCount
                if (isCallback && (remain == -1f || remain == 0f)) callbackProgress()
                // A completed point set goes to the fix buffer, and any overflow is spent on the
                // next node, exactly as in the path branch.
                if (isChild) {
                    drawAttrToFix(bitmapPaint, mChildIndex)
                    if (moveNextNode(mChildIndex + 1)) {
                        drawLastIndexPath(paint, bitmapPaint, remain, isCallback)
                    }
                } else {
                    val attr = attribute as PointData
                    if (data.mBitmapPaper != null) {
                        if (attribute.paintType == PaintType.PAINT_RUBBER) {
                            //为擦除工具
                            drawPaperLastClearPoint(
                                mCanvasLast!!,
                                paint,
                                bitmapPaint,
                                attribute,
                                attr.pointF,
                                data.mTranslateMatrix
                            )
                            return
                        }
                    }
                    mCanvasLast?.apply {
                        save()
                        concat(data.mTranslateMatrix)
                        drawPoints(attr.pointF, paint)
                        restore()
                    }
                }
            }
        }
    }

    /**
     * 绘制画笔为橡皮属性
     */
    private fun drawPaperClear(
        canvas: Canvas,
        paint: Paint,
        bitmapPaint: Paint,
        attribute: BaseAttribute,
        pathInfo: PathInfo,
        matrix: Matrix
    ) {
        //建立缓冲
        val checkCount = getLayerCount(
            canvas,
            RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        )
        //设置画笔属性
        setPaintAttr(paint, attribute)
        //为擦除工具
        canvas.save()
        // Everything is drawn into a full-canvas layer opened above. The stroke uses the node
        // matrix, and the paper is drawn after restore, so that matrix does not apply to the
        // paper.
        canvas.concat(matrix)
        when (attribute.shapeType) {
            1 -> {
                //绘制path
                val path = pathInfo.path!!
                canvas.drawPath(path, paint)
            }
            2 -> {
                val attr = attribute as PointData
                //绘制点
                canvas.drawPoints(attr.pointF, paint)
            }
        }
        canvas.restore()
        // SRC_IN keeps the paper only where the stroke left pixels in this layer; restoreToCount
        // then merges the layer onto the canvas, so the eraser reveals the paper instead of
        // clearing it.
        bitmapPaint.xfermode = mXfermodeSrcIn
        canvas.drawFixCenterBitmap(data.mBitmapPaper, bitmapPaint)
        canvas.restoreToCount(checkCount)
        bitmapPaint.xfermode = null
    }

    /**
     * 绘制最近一个橡皮路径[Path]
     */
    private fun drawPaperLastClearPath(
        canvas: Canvas,
        paint: Paint,
        bitmapPaint: Paint,
        attribute: BaseAttribute,
        desPath: Path,
        matrix: Matrix
    ) {
        //建立缓冲
        val checkCount = getLayerCount(
            canvas,
            RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        )
        //设置画笔属性
        setPaintAttr(paint, attribute)
        //绘制path
        canvas.save()
        // Same layering as drawPaperClear, but it draws mDesPath, the partial segment of the
        // current path, so the revealed paper grows with the stroke.
        canvas.concat(matrix)
        canvas.drawPath(desPath, paint)
        canvas.restore()

        //为擦除工具
        bitmapPaint.xfermode = mXfermodeSrcIn
        canvas.drawFixCenterBitmap(data.mBitmapPaper, bitmapPaint)
        canvas.restoreToCount(checkCount)
        bitmapPaint.xfermode = null
    }

    /**
     * 绘制最近一个橡皮点
     */
    private fun drawPaperLastClearPoint(
        canvas: Canvas,
        paint: Paint,
        bitmapPaint: Paint,
        attribute: BaseAttribute,
        points: FloatArray,
        matrix: Matrix
    ) {
        //建立缓冲
        val checkCount = getLayerCount(
            canvas,
            RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        )
        //设置画笔属性
        setPaintAttr(paint, attribute)
        //绘制点
        canvas.save()
        // Same layering as drawPaperClear, applied to the current node's points.
        canvas.concat(matrix)
        canvas.drawPoints(points, paint)
        canvas.restore()

        //为擦除工具
        bitmapPaint.xfermode = mXfermodeSrcIn
        canvas.drawFixCenterBitmap(data.mBitmapPaper, bitmapPaint)
        canvas.restoreToCount(checkCount)
        bitmapPaint.xfermode = null
    }

    /**
     * 绘制范围内的属性[start]-[untilEnd]
     *
     * @param start 开始下标
     * @param untilEnd  结束下标
     */
    private fun drawRangeAttr(
        canvas: Canvas,
        paint: Paint,
        bitmapPaint: Paint,
        start: Int,
        untilEnd: Int
    ) {
        // Draws indices from start up to untilEnd - 1 and draws nothing when start is at or past
        // untilEnd. A skip on any iteration returns at once, leaving the canvas with only the
        // attributes drawn so far.
        var i = start
        while (i < untilEnd) {
            if (mListener.isSkipDraw(mTouchCount)) return
            drawAttr(
                canvas,
                paint,
                bitmapPaint,
                data.getDrawData()[i],
                data.pathMap.getValue(i),
                data.mTranslateMatrix
            )
            i++
        }
    }

    /**
     * 开启图层并返回其保存层级
     */
    private fun getLayerCount(canvas: Canvas, rectF: RectF): Int {
        // saveLayer returns the save count from before the layer; callers pass it to
        // restoreToCount to merge the layer back.
        return canvas.saveLayer(rectF, null)
    }

    /**
     * 获取路径剩余的步长
     *
     * @param addStep 被添加的步长
     */
    private fun getPathRemainingStep(path: Path, addStep: Float): Float {
        // getSegment appends to its destination, so the path is reset first. The segment runs from
        // 0 to min(mChildCurLength + addStep, length). With length 100: 50+10 gives end 60 and
        // returns -1, 90+10 returns 0, and 90+15 returns the 5 of overflow.
        mDesPath.reset()
        mPathMeasure.setPath(path, false)
        val length = mPathMeasure.length
        //根据步长获取测量路段之间的长度
        var end =
            if (mChildCurLength + addStep >= length) length else mChildCurLength + addStep
        mPathMeasure.getSegment(0f, end, mDesPath, true)
        val calcLength = mChildCurLength + addStep - end
        return if (calcLength > 0f) calcLength else if (end != length) -1f else 0f
    }

    /**
     * 获取指定节点剩余的步长
     */
    private fun getPointRemainingStep(countLength: Float, addStep: Float): Float {
        // Applies the same rule as for paths, with the node's count in place of a measured length.
        // With countLength 5 and mChildCurLength 3: addStep 1 gives -1, addStep 2 gives 0, and
        // addStep 4 gives 2.
        val endIndex =
            if (mChildCurLength + addStep >= countLength) countLength
            else mChildCurLength + addStep
        val calcLength = mChildCurLength + addStep - endIndex
        return if (calcLength > 0f) calcLength else if (endIndex == countLength) 0f else -1f
    }

    /**
     * 绘制下一个节点
     *
     * @param start 开始绘制的节点下标
     */
    internal fun moveNextNode(start: Int): Boolean {
        // Returns false only when there are no nodes. Otherwise it resets the node length to 0,
        // and either marks the end with -1 and calls onDrawEnd, or advances mChildIndex by exactly
        // one; start is used only in the bound check.
        if (data.countSize <= 0) return false
        val canMove = start < data.countSize
        mChildCurLength = 0f
        if (!canMove) {
            mChildIndex = -1
            mListener.onDrawEnd()
        } else mChildIndex++
        return true
    }

    /**
     * 刷新页面
     */
    private fun redraw(paint: Paint, bitmapPaint: Paint): Boolean {
        // Rebuilds the fix buffer for the current position: it clears it, draws the paper, uses
        // the nearest cached frame bitmap from data.frameMap, and replays the attributes after
        // that frame. Example: minPathFrame 10 and mChildIndex 35 search from key 2; if that key
        // exists, attributes 20 to 34 are replayed. Once finished, -1/10 - 1 is -1, so no cache is
        // used and all attributes are replayed.
        val drawCount = if (mChildIndex == -1) data.countSize else mChildIndex
        mCanvasFix?.apply {
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            drawFixCenterBitmap(data.mBitmapPaper)
            //1 绘制画板
            if (data.minPathFrame > 0) {
                val index = drawLastIndexBitmap(
                    this,
                    mChildIndex / data.minPathFrame - 1,
                    data.frameMap
                )
                val start = if (index < 0) 0 else index * data.minPathFrame
                drawRangeAttr(this, paint, mPaintBitmap, start, drawCount)
            } else {
                drawRangeAttr(this, paint, mPaintBitmap, 0, drawCount)
            }
        }
        //2 绘制最近的子节点
        if (mListener.isSkipDraw(mTouchCount)) return false
        if (drawCount > -1) {
            drawLastIndexPath(mPaint, bitmapPaint, 0f, false)
        }
        return true
    }

    /**
     * 重置画布的矩阵
     */
    private fun resetMatrix(canvas: Canvas) {
        // Centres the measure-sized buffers in the canvas, then scales them about the canvas
        // centre by the smaller ratio of (canvas side + 2) to buffer side. Example: a 1080x1920
        // canvas and a 540x960 measure translate by 270,480 and scale by min(1082/540, 1922/960) ≈
        // 2.002.
        mBitmapMatrix.setTranslate(
            (canvas.width - data.measure[0]) / 2f,
            (canvas.height - data.measure[1]) / 2f
        )
        val scale = Math.min(
            (canvas.width + 2) * 1f / data.measure[0],
            (canvas.height + 2) * 1f / data.measure[1]
        )
        mBitmapMatrix.postScale(scale, scale, canvas.width / 2f, canvas.height / 2f)
    }

    override fun connectDraw(percent: Float) {
        // lastCount is the node index before the seek (0 when restarting at 0), and drawCount is
        // the index after fixProgress, or every node when finished or at 100%. Only the attributes
        // between the two are added, so a forward seek extends the fix buffer without a full
        // rebuild.
        val lastCount = if (percent == 0f) 0 else {
            if (mChildIndex == -1) data.countSize else mChildIndex
        }
        //更新所有路径的核心属性
        fixProgress(percent)
        //更新fixBitmap
        val drawCount = if (mChildIndex == -1 || percent == 1f) data.countSize else mChildIndex
        mCanvasFix?.apply {
            // At 0 the buffer is wiped and the paper redrawn, so the replay starts again from
            // index 0.
            if (percent == 0f) {//从头开始绘制
                drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                drawFixCenterBitmap(data.mBitmapPaper)
            }
            if (lastCount != drawCount) {
                drawRangeAttr(this, mPaint, mPaintBitmap, lastCount, drawCount)
            }
        }
    }

    override fun destroy() {
        // Both buffers are recycled and their references cleared; the null guard on mCanvasLast in
        // drawLastIndexPath then stops further partial drawing.
        mBitmapFix?.recycle()
        mBitmapFix = null
        mCanvasFix = null
        mBitmapLast?.recycle()
        mBitmapLast = null
        mCanvasLast = null
    }

    override fun draw(canvas: Canvas, isCallback: Boolean, moveNextStep: Boolean): Boolean {
        // Draw order: background colour, the paper through mBitmapMatrix, one step of the current
        // node, then the fix and last buffers composited in a full-canvas layer with the same
        // matrix.
        if (mListener.isSkipDraw(mTouchCount)) return false
        //1 绘制背景色
        canvas.drawColor(data.drawBackground)
        // The paper and the stroke bitmaps drawn below share this matrix.
        resetMatrix(canvas)
        canvas.drawBitmap(data.mBitmapPaper, mBitmapMatrix)
        //2 绘制路径到Bitmap
        if (data.countSize > 0 && mChildIndex != -1) {
            // nextStepLength comes from BaseVideoDraw; with moveNextStep false the node is redrawn
            // at its current length without advancing.
            val startStep = if (moveNextStep) nextStepLength else 0f
            drawLastIndexPath(mPaint, mPaintBitmap, startStep, isCallback)
        }
        //4 根据资源类型对bitmap进行绘制
        val lastPaintType =
            if (mChildIndex > -1 && mChildIndex < data.getDrawData().size) {
                data.getDrawData()[mChildIndex].paintType
            } else -1
        //6 开启画布追加
        val childMatrix = mBitmapMatrix
        val checkCount = getLayerCount(
            canvas,
            RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        )
        // For a rubber with paper, mBitmapLast already holds paper inside the stroke and is drawn
        // normally over the fix buffer. Without paper, DST_OUT cuts the stroke out of the fix
        // content inside this layer.
        if (lastPaintType == PaintType.PAINT_RUBBER) {
            //7.1 擦除工具
            //7.1.1 绘制fixBitmap
            canvas.drawBitmap(mBitmapFix, childMatrix)
            //7.1.2 绘制擦除后的mBitmapLast
            if (data.mBitmapPaper == null) {//颜料擦除
                mPaintBitmap.xfermode = mXfermodeDstOut
            }
            canvas.drawBitmap(mBitmapLast, childMatrix, mPaintBitmap)
            mPaintBitmap.xfermode = null
        } else {
            //7.2 非橡皮工具
            //7.2.1 绘制fixBitmap
            canvas.drawBitmap(mBitmapFix, childMatrix)
            // A masker's last buffer is blended with DARKEN and a pen's is drawn normally; for any
            // other paint type, or once drawing has ended, only the fix buffer shows.
            if (mChildIndex != -1 && lastPaintType == PaintType.PAINT_MASKER) {
                //叠加模式绘制lastBitmap
                mPaintBitmap.xfermode = mXfermodeMultiply
                canvas.drawBitmap(mBitmapLast, childMatrix, mPaintBitmap)
                mPaintBitmap.xfermode = null
            }
            if (mChildIndex != -1 && lastPaintType == PaintType.PAINT_PEN) {
                canvas.drawBitmap(mBitmapLast, childMatrix)
            }
        }
        //8 关闭画布追加
        canvas.restoreToCount(checkCount)
        return true
    }

    override fun fixDraw(): Boolean {
        // Once drawing has ended, it restarts at node 0 (moveNextNode has already zeroed the
        // length) and returns true; otherwise it changes nothing and returns false.
        return if (mChildIndex == -1) {
            mChildIndex = 0
            true
        } else false
    }

    override fun fixProgress(@Size(value = 1) percent: Float) {
        // Converts percent into a step count and finds the node whose range from lastCount to
        // lastCount + curCount contains it. Example: countStep 200 and percent 0.5 give curStep
        // 100; a node with lastCount 80 and curCount 40 matches, with a length of 20. When the
        // length equals curCount exactly, moveNextNode moves on to the next node at length 0.
        val curStep = data.countStep * percent
        //根据百分比定位当前子节点
        data.pathMap.values.toEach { bean ->
            val curLength = bean.lastCount
            if (curStep <= bean.lastCount + bean.curCount &&
                curLength <= curStep
            ) {
                mChildIndex = bean.index
                mChildCurLength = curStep - bean.lastCount
                if (mChildCurLength == bean.curCount)
                    moveNextNode(mChildIndex + 1)
                true
            } else false
        }
        // Progress is set outright, not accumulated, so later callbacks are measured from the seek
        // point.
        mProgressStep = curStep
    }

    override fun getCurrentTouch(): Long = mTouchCount

    override fun setCurrentTouch(touchCount: Long) {
        // This value is what every isSkipDraw check compares against.
        mTouchCount = touchCount
    }

    override fun reDraw(percent: Float): Boolean {
        // Returns false with no changes when skipping or when there are no nodes; otherwise it
        // seeks and then rebuilds both buffers.
        if (mListener.isSkipDraw(mTouchCount) || data.countSize <= 0) return false
        fixProgress(percent)
        return redraw(mPaint, mPaintBitmap)
    }

    override fun draw(canvas: Canvas) {
        // The plain draw advances one step and reports progress.
        draw(canvas, true, true)
    }
}
