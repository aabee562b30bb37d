/*
 * Turns a list of drawing steps (lines and points) into bitmaps sized to fit a view, to be played
 * back as progressive frames. The constructor fits the canvas into the view, builds the transform
 * matrix, then hands step measurement and optional paper-background creation to an RxJavaCreate
 * task. When that task completes, the listener is told, and frame generation may start: each frame
 * copies the previous one and draws the next block of steps onto it. Bitmaps produced by these
 * tasks land in mBitmapPaper and mFrameMap. Those bitmaps are recycled under the instance lock in
 * destroy, and frame rendering holds the same lock.
 */
package com.zaldelia.ixtafen.custom.canvas.game.presenter.video

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.TextUtils

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData
import com.zaldelia.ixtafen.custom.canvas.game.util.getAvailableByteSize
import com.zaldelia.ixtafen.custom.canvas.game.util.createPath
import com.zaldelia.ixtafen.custom.canvas.game.util.drawFixCenterBitmap
import com.zaldelia.ixtafen.custom.canvas.game.util.lineToPoint
import com.zaldelia.ixtafen.custom.canvas.game.util.setPaintAttr
import com.zaldelia.utils.BitmapUtil
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.min

/**
 * With initProgressBitmap false, no frames are generated after paths are ready; a null or empty
 * mPaperPath means no paper background is built.
 */
class HybridDepthData(
    private val initProgressBitmap: Boolean = true,
    private val viewWidth: Int,
    private val viewHeight: Int,
    private val data: DrawData,
    private val mPaperPath: String? = null,
    private val mListener: OnDrawDataInitListener
) {

    /**
     * Receives true once all steps are measured and the paper (if any) is built, or false when
     * that task reports an error.
     */
    interface OnDrawDataInitListener {
        fun onDrawDataInitResult(result: Boolean)
    }

    companion object {
        /**
         * 创建帧时需要的最小的步数
         */
        private const val CREATE_FRAME_MIN_COUNT = 180

        /**
         * 最小的单步进行绘制的帧数
         */
        private const val MIN_PATH_FRAME = 500
    }

    /**
     * 是否销毁
     */
    @Volatile
    internal var isDestroy = false

    /**
     * 原图底层底板绘制
     */
    var mBitmapPaper: Bitmap? = null

    /**
     * 绘制总步数
     */
    private var mCountSize = 0
    /**
     * Running total of step lengths. A line adds its measured path length and a point adds 100, so
     * a 250-long line followed by a point gives 350.
     */
    private var mCountStep = 0f

    /**
     * 是否高规格设备
     */
    private val isHighDevice: Boolean = true

    /**
     * 绘制分割的一步的最小的结束的帧数
     */
    private var mMinPathFrame = 0


    /**
     * 任务列表
     */
    internal val mDisposables: MutableList<Disposable> = mutableListOf()


    /**
     * 混合模式
     */
    private val mXfermodeDstOut = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    /**
     * Used only by drawPaperClear, so the paper shows through solely where the eraser shape was
     * drawn in the layer.
     */
    private val mXfermodeSrcIn = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    /**
     * Masker strokes use DARKEN, which keeps the darker value of stroke and existing pixel per
     * channel.
     */
    private val mXfermodeMultiply = PorterDuffXfermode(PorterDuff.Mode.DARKEN)

    /**
     * 路径信息
     */
    private val mPathMap: HashMap<Int, BaseVideoDraw.PathInfo> = HashMap()

    /**
     * 按帧生成的bitmap数据
     */
    internal val mFrameMap: HashMap<Int, Bitmap> = HashMap()

    /**
     * 矩阵的平移缩放参数，将原画布的坐标居中缩放到bitmap的大小进行绘制
     */
    val mTranslateMatrix = Matrix()
    /**
     * Output bitmap size: index 0 is width and index 1 is height, written once by
     * calBitmapMeasure.
     */
    private val mBitmapMeasure = IntArray(2)
    /**
     * Reused by addLinePath for every line to read path length, so it is touched only from the
     * path-initialisation task.
     */
    private val mPathMeasure = PathMeasure()


    /**
     * Starts with the header fields only; initPathData appends steps, with too-short lines
     * replaced by points and other shape types left out. It must be declared above the init block,
     * which reads it.
     */
    private val drawData = DrawData(
        version = data.version,
        canvasWidth = data.canvasWidth,
        canvasHeight = data.canvasHeight,
        bgColor = data.bgColor
    )

    /**
     * Measurement must run first, because the background task reads mBitmapMeasure when it builds
     * the paper bitmap.
     */
    init {
        // 计算画布参数
        calBitmapMeasure()
        // 初始化绘制
        calPathData()
    }


    /**
     * 获得最小的scale，使用该scale进行缩放绘制，保持图片的原本的缩放大小不会发生改变
     *
     * @return Float scale
     */
    private fun getMinScale(): Float {
        // The smaller ratio keeps the whole canvas inside the bitmap. For example, bitmap 400x800
        // over canvas 1000x2000 gives min(0.4, 0.4) = 0.4.
        return min(
            mBitmapMeasure[0] * 1f / drawData.canvasWidth,
            mBitmapMeasure[1] * 1f / drawData.canvasHeight
        )
    }


    /**
     * 计算bitmap的绘制大小，fitCenter
     * @see viewWidth 展示的View的宽
     * @see viewHeight 展示的View的高
     * @see drawData 原画图的数据
     */
    private fun calBitmapMeasure() {
        //高宽比
        val heightToWidth = drawData.canvasHeight * 1f / drawData.canvasWidth
        //低规格设备的宽高最大为600
        val width = if (isHighDevice) {
            // Each side takes the smaller of view and canvas size, so the canvas is never scaled
            // up.
            if (viewWidth < drawData.canvasWidth) viewWidth else drawData.canvasWidth
        } else {
            if (viewWidth < 600) viewWidth else 600
        }
        val height = if (isHighDevice) {
            if (viewHeight < drawData.canvasHeight) viewHeight else drawData.canvasHeight
        } else {
            if (viewHeight < 600) viewHeight else 600
        }

        // Example: canvas 1000x2000 in a 500x800 view gives ratio 2. Width 500 would need height
        // 1000, which is not below 800, so height rules: 400x800.
        if (width * heightToWidth < height) {
            //按宽计算出的高小于view的高，以宽为准
            mBitmapMeasure[0] = width
            // Truncation to Int can make the bitmap up to one pixel smaller than the exact fitted
            // height.
            mBitmapMeasure[1] = (width * heightToWidth).toInt()
        } else {
            //以高为准
            mBitmapMeasure[0] = (height / heightToWidth).toInt()
            // With the example, translate (-300, -600) moves canvas centre (500, 1000) to bitmap
            // centre (200, 400). Scaling by 0.4 about that centre then maps canvas (0, 0) to (0,
            // 0).
            mBitmapMeasure[1] = height
        }

        //矩阵的移动
        mTranslateMatrix.setTranslate(
            (mBitmapMeasure[0] - drawData.canvasWidth) / 2f,
            (mBitmapMeasure[1] - drawData.canvasHeight) / 2f
        )

        //最小的scale
        val minScale = getMinScale()
        //矩阵的缩放
        mTranslateMatrix.postScale(
            minScale,
            minScale,
            mBitmapMeasure[0] / 2f,
            mBitmapMeasure[1] / 2f
        )
    }


    /**
     * 计算每个绘制步骤对应的Path，过短的线转换为圆点进行绘制
     * 有纸张路径时生成纸张底图
     */
    private fun calPathData() {
        // subscribe does the work; onNext, onComplete and onError receive its results. The task is
        // given a new-thread scheduler.
        object : RxJavaCreate<Bitmap>(Schedulers.newThread()) {
            override fun onComplete() {
                super.onComplete()
                // countSize stays 0 until this point, so readers should wait for the listener's
                // true result.
                mCountSize = drawData.data.size
                //通知路径初始化数据完毕
                mListener.onDrawDataInitResult(true)

                //当前的图片的字节大小
                if (initProgressBitmap) {
                    // ARGB_8888 uses four bytes per pixel; a 400x800 bitmap is 1,280,000 bytes.
                    val bitmapSize = mBitmapMeasure[0] * mBitmapMeasure[1] * 4
                    //开始进行初步的计算
                    if (bitmapSize > 0 && !isDestroy) {
                        // Passes the number of stored steps, so frames are cut by step index, not
                        // by length.
                        createProgressFrame(mCountSize, bitmapSize)
                    }
                }

            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                //通知路径初始化数据失败
                mListener.onDrawDataInitResult(false)
                // The failure is logged after the listener is notified.
                LogUtils.err("onError", e?.message)
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                //保存任务
                mDisposables.add(d)
            }

            override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
                super.subscribe(emitter)
                //开始计算坐标等绘制相关的参数
                initPathData()

                // The paper is built only when a path is given. It is filled with the background
                // colour first, so transparent parts of the paper image show that colour.
                if (!TextUtils.isEmpty(mPaperPath)) {
                    val paperBitmap = createBitmap()
                    val paperCanvas = Canvas(paperBitmap)
                    paperCanvas.drawColor(drawData.bgColor)
                    val srcPaperBgBitmap =
                        BitmapUtil.getFitSampleBitmap(mPaperPath!!, mBitmapMeasure[0], mBitmapMeasure[1])
                    //居中的绘制
                    if (srcPaperBgBitmap != null) {
                        paperCanvas.drawFixCenterBitmap(srcPaperBgBitmap)
                        // The sampled source is no longer needed once drawn into paperBitmap.
                        srcPaperBgBitmap.recycle()
                    }
                    emitter.onNext(paperBitmap)
                }

                //生成结束
                emitter.onComplete()
            }

            override fun onNext(o: Bitmap) {
                super.onNext(o)
                // Only the paper bitmap is emitted, so this sets the background used by frames and
                // by eraser steps.
                mBitmapPaper = o
            }
        }
    }


    /**
     * 按计算出的宽高创建bitmap
     *
     * @return Bitmap
     */
    private fun createBitmap(): Bitmap {
        // Every bitmap here shares the measured size, which lets one frame be copied onto the next
        // at (0, 0).
        return Bitmap.createBitmap(
            mBitmapMeasure[0],
            mBitmapMeasure[1],
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * 创建进度的帧
     * 需要展示Bitmap的更新
     *
     * 改成总帧模式
     *
     * @param trulyCount Int
     * @param bitmapSize Int
     * @see CREATE_FRAME_MIN_COUNT 创建帧时需要的最小的帧
     * @see MIN_PATH_FRAME 最小的绘制的帧数
     */
    private fun createProgressFrame(trulyCount: Int, bitmapSize: Int) {
        //可用内存
        val memSize = getAvailableByteSize()

        //内存最多可以存放的帧数
        val canSaveBitmapCount = (memSize / (if (mCountSize > 10000) 4 else 6) / bitmapSize).toInt()
        //帧数大于. 可用内存大于
        if (trulyCount > CREATE_FRAME_MIN_COUNT && canSaveBitmapCount > 0) {
            //最大生成帧数
            var maxCreateFrame = canSaveBitmapCount
            // Each frame must cover at least 500 steps. Example: 2000 steps with room for 10
            // frames gives 5000 > 2000, so at most 4 frames of 500 steps. 12000 steps and 10
            // frames gives 1200 steps per frame.
            val minPathFrame = if (MIN_PATH_FRAME * maxCreateFrame > trulyCount) {
                // Fewer than 500 steps (but more than 180) gives zero here, and the early return
                // below stops generation.
                maxCreateFrame = trulyCount / MIN_PATH_FRAME
                MIN_PATH_FRAME
            } else {
                trulyCount / maxCreateFrame
            }

            // Stored before the zero check, so minPathFrame can report 500 even when no frames are
            // made.
            mMinPathFrame = minPathFrame

            if (maxCreateFrame == 0) return

            // Calls the three-argument overload, which runs the actual frame loop.
            createProgressFrame(minPathFrame, trulyCount, maxCreateFrame)
        }
    }

    /**
     * 初始化绘制的相关参数
     */
    private fun initPathData() {
        // The return inside this inline lambda leaves initPathData itself, so destroy stops
        // measurement at the next step.
        data.data.forEachIndexed { index, baseAttribute ->
            //判断是否销毁
            //销毁直接结束
            if (isDestroy) return
            val shapeType = baseAttribute.shapeType
            // Shape type 1 is a line and 2 is a point; other types are neither measured nor added
            // to drawData.
            if (shapeType == 1) {
                val lineData = baseAttribute as LineData
                var addLength = addLinePath(mCountStep, index, lineData)
                // -1 signals a line shorter than 0.1. No path entry was stored, so the point
                // version fills that index.
                if (addLength == -1f) {
                    //过短的线转换为圆点
                    val pointData = lineToPoint(lineData)
                    drawData.addAttr(pointData)
                    addLength = addPoint(mCountStep, index, pointData)
                } else {
                    drawData.addAttr(baseAttribute)
                }
                // The offset passed in above is this step's start, so each PathInfo records where
                // it begins in the running total.
                mCountStep += addLength
            } else if (shapeType == 2) {
                drawData.addAttr(baseAttribute)
                mCountStep += addPoint(mCountStep, index, baseAttribute as PointData)
            }
        }
    }


    /**
     * 添加Line进行路径计算
     *
     * @param lastCount Float
     * @param indexKey Int
     * @param lineData LineData
     * @return Float
     * @see lastCount 上次的长度
     */
    private fun addLinePath(lastCount: Float, indexKey: Int, lineData: LineData): Float {
        // An empty line adds no length; its entry holds an empty path, so frames draw nothing for it.
        if (lineData.points.size == 0) {
            mPathMap[indexKey] = BaseVideoDraw.PathInfo(indexKey, lastCount, 0f, createPath(lineData.points))
            return 0f
        }

        //生成绘制的路径
        val drawPath = createPath(lineData.points)
        //设置path进行计算长度
        mPathMeasure.setPath(drawPath, false)
        //获得长度
        val pathMeasureLength = mPathMeasure.length
        //小于1/10直接转换为圆点绘制
        return if (pathMeasureLength < 0.1f) {
            -1f
        } else {
            // Stores the index, start offset, measured length and path, which drawAttr later draws
            // through the matrix.
            mPathMap[indexKey] = BaseVideoDraw.PathInfo(
                indexKey,
                lastCount,
                pathMeasureLength,
                drawPath
            )
            pathMeasureLength
        }
    }

    /**
     * 将圆点当作一份帧
     *
     * @param lastCount Float
     * @param indexKey Int
     * @param pointData PointData
     * @return Float
     */
    private fun addPoint(lastCount: Float, indexKey: Int, pointData: PointData): Float {
        // A point gets a fixed length of 100 and no path; its dots are read from PointData when
        // drawn.
        mPathMap[indexKey] = BaseVideoDraw.PathInfo(indexKey, lastCount, 100f)
        return 100f
    }

    /**
     * 绘制单个属性
     * 已经适配混合笔刷模式的情况
     *
     * @param canvas Canvas
     * @param pathPaint Paint 普通绘制
     * @param bitmapPaint Paint 被混合的图层绘制
     * @param attribute BaseAttribute 属性
     * @param pathInfo PathInfo 路径信息
     * @param matrix Matrix 矩阵
     */
    private fun drawAttr(
        canvas: Canvas,
        pathPaint: Paint,
        bitmapPaint: Paint,
        attribute: BaseAttribute,
        pathInfo: BaseVideoDraw.PathInfo,
        matrix: Matrix
    ) {
        // With a paper, an eraser step reveals the paper instead of making pixels transparent.
        if (mBitmapPaper != null && attribute.paintType == PaintType.PAINT_RUBBER) {
            drawPaperClear(canvas, pathPaint, bitmapPaint, attribute, pathInfo, matrix)
        } else {
            setPaintAttr(pathPaint, attribute)
            when (attribute.shapeType) {
                1 -> {
                    //橡皮状态下使用DST_OUT进行擦除
                    if (attribute.paintType == PaintType.PAINT_RUBBER) {
                        // DST_OUT clears the destination where the stroke is opaque, leaving
                        // transparency.
                        pathPaint.xfermode = mXfermodeDstOut
                    } else if (attribute.paintType == PaintType.PAINT_MASKER) {
                        pathPaint.xfermode = mXfermodeMultiply
                    }
                    // The matrix is concatenated inside save/restore so the step coordinates are
                    // mapped to the bitmap without changing the canvas for later steps.
                    canvas.save()
                    canvas.concat(matrix)

                    canvas.drawPath(pathInfo.path!!, pathPaint)
                    canvas.restore()
                    //清除Xfermode
                    pathPaint.xfermode = null
                }
                2 -> {
                    if (attribute.paintType == PaintType.PAINT_RUBBER) {
                        pathPaint.xfermode = mXfermodeDstOut
                    } else if (attribute.paintType == PaintType.PAINT_MASKER) {
                        pathPaint.xfermode = mXfermodeMultiply
                    }

                    canvas.save()
                    canvas.concat(matrix)

                    val pointData = attribute as PointData
                    canvas.drawPoints(pointData.pointF, pathPaint)
                    canvas.restore()
                    // The paint is reused for every step in a frame, so the blend mode is cleared
                    // after each use.
                    pathPaint.xfermode = null
                }
            }
        }
    }

    /**
     * 有纸张底图时的擦除
     * 在单独的图层中绘制形状，再以SRC_IN混合绘制纸张底图
     *
     * @param canvas Canvas 画布
     * @param pathPaint Paint 普通的Path绘制
     * @param bitmapPaint Paint 图片混合用的图层绘制的Paint
     * @param attribute BaseAttribute 属性
     * @param pathInfo PathInfo Path相关的缓存信息
     * @param matrix Matrix 矩阵
     */
    private fun drawPaperClear(
        canvas: Canvas, pathPaint: Paint, bitmapPaint: Paint,
        attribute: BaseAttribute, pathInfo: BaseVideoDraw.PathInfo, matrix: Matrix
    ) {
        // Opens an offscreen layer and keeps the count returned before it, so restoreToCount below
        // pops the layer and composites it.
        val layerCount = canvas.getLayerCount(
            RectF(
                0f, 0f,
                canvas.width.toFloat(), canvas.height.toFloat()
            )
        )
        // Drawn with no blend mode inside the layer, so the shape becomes the mask for the paper.
        setPaintAttr(pathPaint, attribute)
        canvas.save()
        canvas.concat(matrix)
        when (attribute.shapeType) {
            1 -> {
                canvas.drawPath(pathInfo.path!!, pathPaint)
            }
            2 -> {
                val pointData = attribute as PointData
                canvas.drawPoints(pointData.pointF, pathPaint)
            }
        }
        canvas.restore()

        // SRC_IN keeps paper pixels only where the layer already holds the shape.
        bitmapPaint.xfermode = mXfermodeSrcIn
        canvas.drawFixCenterBitmap(mBitmapPaper, bitmapPaint)
        // Merges the paper-filled shape onto the frame.
        canvas.restoreToCount(layerCount)
        bitmapPaint.xfermode = null
    }

    /**
     * 渐进式的渲染对象生成
     *
     * @param frameMap MutableMap<Int, Bitmap> 已经生成生成了的帧
     * @param indexBitmap Int 帧的对象
     * @param start Int 开始的帧的下标
     * @param untilEnd Int 直到结束的界限
     * @return Bitmap 返回的最终渲染的对象
     */
    internal fun getCreateFrameBitmapRunnable(
        frameMap: MutableMap<Int, Bitmap>, indexBitmap: Int,
        start: Int, untilEnd: Int
    ): Bitmap {
        // Each call creates a new bitmap; the caller stores it and destroy recycles it.
        val bitmap = createBitmap()
        val canvas = Canvas(bitmap)
        //第一帧先绘制纸张底图
        if (indexBitmap == 0) {
            // Only the first frame starts from the paper, because later frames inherit it by
            // copying the previous frame.
            canvas.drawFixCenterBitmap(mBitmapPaper)
        }
        //渐进式的绘制
        val lastIndex = indexBitmap - 1
        // Copies frame indexBitmap-1 so frames build up: frame n holds steps from 0 up to its
        // untilEnd.
        if (frameMap.containsKey(lastIndex)) {
            val bitmapOld = frameMap.getValue(lastIndex)
            if (!bitmapOld.isRecycled) {
                canvas.drawBitmap(bitmapOld, 0f, 0f, null)
            }
        }
        //Paint重新初始化
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        //path点开始的地方
        var currentPointIndex = start

        // Checks destroy on every step, so destroy waits on the lock for at most one more step.
        while (currentPointIndex < untilEnd && !isDestroy) {
            if (drawData.dataSize == 0) {
                break
            }
            // The same index keys both the copied step list and mPathMap.
            val currentAttribute = drawData.data[currentPointIndex]
            val pathInfo = mPathMap[currentPointIndex]!!
            //绘制
            drawAttr(canvas, paint, bitmapPaint, currentAttribute, pathInfo, mTranslateMatrix)
            currentPointIndex++
        }
        return bitmap
    }

    /**
     * 混合模式下的分层保存
     *
     * @param rectF RectF 绘制的区域
     * @return Int
     */
    private fun Canvas.getLayerCount(rectF: RectF): Int {
        // Returns the save count from saveLayer.
        return saveLayer(rectF, null)
    }


    /**
     * 销毁
     */
    fun destroy() {
        // Set first so loops that check it stop before the bitmaps are recycled.
        isDestroy = true
        // Disposes both the path task and the frame task.
        mDisposables.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        // The paper bitmap is recycled and cleared, so any later drawing treats it as absent.
        // The lock waits for a frame still rendering, which stops at its next step now.
        synchronized(this) {
            mBitmapPaper?.recycle()
            mBitmapPaper = null

            mFrameMap.forEach { (_, bitmap) ->
                bitmap.recycle()
            }
            mFrameMap.clear()
        }
    }


    /**
     * Number of steps in drawData; zero until path setup completes.
     */
    val countSize: Int get() {
        return mCountSize
    }

    val countStep: Float get() {
        return mCountStep
    }

    /**
     * Background colour copied from the source data.
     */
    val drawBackground: Int get() = drawData.bgColor

    fun getDrawData(): List<BaseAttribute> = drawData.data

    val frameMap: Map<Int, Bitmap> get() = mFrameMap

    /**
     * Returns the live array, so callers see width at 0 and height at 1.
     */
    val measure: IntArray get() = mBitmapMeasure

    /**
     * Steps per frame, or 0 until createProgressFrame sets it.
     */
    val minPathFrame: Int get() = mMinPathFrame

    val pathMap: Map<Int, BaseVideoDraw.PathInfo> get() = mPathMap


    //region 渐进式的绘制 不和进度条条做挂钩

    /**
     * 按步数间隔渐进式地生成帧
     *
     * @param distance Int 每一帧包含的步数
     * @param countSize Int 总步数
     * @param maxCreateFrame Int 最大生成帧数
     */
    private fun createProgressFrame(distance: Int, countSize: Int, maxCreateFrame: Int) {
        // Built with no scheduler argument, unlike the path task.
        object : RxJavaCreate<Pair<Int, Bitmap>>() {
            override fun onNext(o: Pair<Int, Bitmap>) {
                super.onNext(o)
                mFrameMap[o.first] = o.second
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposables.add(d)
            }

            override fun subscribe(emitter: ObservableEmitter<Pair<Int, Bitmap>>) {
                super.subscribe(emitter)
                // Local map of rendered frames, read by getCreateFrameBitmapRunnable to copy the
                // previous frame.
                val indexMap = HashMap<Int, Bitmap>()
                var currentPoint = 0
                var indexFrame = 0
                // Frames stop before the last block reaches countSize. With 2000 steps and
                // distance 500, only 3 frames are made (0-500, 500-1000, 1000-1500).
                while (currentPoint + distance < countSize && indexFrame < maxCreateFrame && !isDestroy) {
                    // A frame renders under the lock that destroy takes to recycle, so the bitmaps it
                    // reads are not recycled under it.
                    val bitmapProgress = synchronized(this@HybridDepthData) {
                        getCreateFrameBitmapRunnable(indexMap, indexFrame, currentPoint, currentPoint + distance)
                    }
                    // A frame cut short by destroy is dropped instead of being stored or emitted.
                    if (isDestroy) break
                    indexMap[indexFrame] = bitmapProgress
                    //保存到map
                    emitter.onNext(indexFrame to bitmapProgress)
                    indexFrame++
                    currentPoint += distance
                }

                // Completion is emitted after the loop ends, whether it ran to the end or was
                // stopped by destroy.
                emitter.onComplete()

            }
        }
    }
    //endregion
}
