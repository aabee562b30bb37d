/*
 * Keeps one canvas-sized raster of the drawing in step with drawData and keeps undo cheap by
 * storing pixel patches. The constructor builds the paper image and starts initLayer. Until its
 * onComplete sets isInit, draw, refreshCompleteLayer, saveLast and removeLast do nothing, and
 * getLayerBitmap returns null. After that, saveLast moves each new stroke into mLayerBitmap after
 * keeping the pixels it covers, and removeLast pastes those pixels back or rebuilds the layer.
 * refreshLayer then redraws only mDirtyRect of mCompleteBitmap. mSaveCount and mDirtyRect carry
 * state between these steps, and the layer and complete bitmaps are touched only under mLock.
 */
package com.zaldelia.ixtafen.custom.canvas.game.presenter.draw

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData
import com.zaldelia.ixtafen.custom.canvas.game.util.createPath
import com.zaldelia.ixtafen.custom.canvas.game.util.drawFixCenterBitmap
import com.zaldelia.ixtafen.custom.canvas.game.util.getAvailableByteSize
import com.zaldelia.ixtafen.custom.canvas.game.util.getFixRect
import com.zaldelia.ixtafen.custom.canvas.game.util.setPaintAttr
import com.zaldelia.ixtafen.custom.canvas.util.getMinScale
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * 描述:画布的实时绘制
 *
 * The picture is kept at canvas size in mLayerBitmap: the paper (background colour with the paper
 * picture centred on it, only when there is a paper) and every saved stroke drawn on it in order,
 * the way DrawSketchOneBitmap and the video draw the same data. Before a stroke is drawn into the
 * layer, the part of the layer it will cover is copied into mBitmapPool under the stroke's index,
 * and undo puts those pixels back. The pool keeps the copies of the last strokes only (at most 15,
 * within a memory budget), which is how deep undo can go. Strokes not saved yet, such as the one
 * under the finger, are drawn over a copy of the layer in mCompleteBitmap, which is what the screen
 * shows.
 *
 * @param paperBitmap 纸张图片，可为空
 * @param lastEffectBitmap 上次保存的图层，含数据中的全部笔触；为空时按数据重新绘制
 */
class HybridDepthDraw(
    context: Context,
    private val drawData: DrawData,
    private val mListener: OnPaintDrawListener,
    paperBitmap: Bitmap?,
    lastEffectBitmap: Bitmap?
) : BasePaintDraw(), OnBitmapRemoveListener {

    companion object {
        /**
         * 笔触范围在线宽之外再留出的像素
         */
        private const val STROKE_BOUND = 2f

        /**
         * 网格横向的格数
         */
        private const val GIRD_COUNT = 10

        /**
         * 网格图片相对画布的缩小倍数
         */
        private const val GIRD_SAMPLE = 2

        /**
         * ARGB hex with alpha 0x33 (51 of 255, about 20%) over black, so grid lines stay faint
         * over the drawing.
         */
        private val GIRD_COLOR = Color.parseColor("#33000000")
    }

    private val mCanvasWidth = drawData.canvasWidth
    private val mCanvasHeight = drawData.canvasHeight
    /**
     * Full canvas bounds: the target a loaded layer is scaled into, the saveLayer bound while
     * rebuilding, and the area mBgPaint fills in draw.
     */
    private val mCanvasRect = RectF(0f, 0f, mCanvasWidth.toFloat(), mCanvasHeight.toFloat())

    /**
     * Guards the bitmaps: saving reads them from another thread while the view draws.
     */
    private val mLock = Any()

    /**
     * Set up again for each stroke by setPaintAttr; drawAttr clears its xfermode after every
     * stroke so the next stroke starts in normal mode.
     */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * drawAttr switches it to SRC_IN for a moment and puts it back to null, so draw and the layer
     * loading always use it in normal mode; both happen under mLock.
     */
    private val mBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Fills the canvas area under mCompleteBitmap in draw, so spots erased to transparency show
     * the background colour.
     */
    private val mBgPaint = Paint()

    /**
     * 覆盖原像素（含透明度），用于还原图层
     */
    private val mSrcPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) }

    /**
     * DST_OUT removes the destination's alpha where the stroke has paint, erasing to transparency.
     */
    private val mXfermodeDstOut = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private val mXfermodeSrcIn = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    /**
     * DARKEN keeps the darker value of marker and underlying pixel, so a marker pass never
     * lightens what is below it.
     */
    private val mXfermodeMultiply = PorterDuffXfermode(PorterDuff.Mode.DARKEN)

    /**
     * 纸张底图：背景色 + 居中的纸张，没有纸张时为空
     */
    private var mPaperBitmap: Bitmap? = null

    /**
     * 已保存的笔触所在的图层
     */
    private val mLayerBitmap: Bitmap = createCanvasBitmap()
    private val mLayerCanvas = Canvas(mLayerBitmap)

    /**
     * 图层 + 未保存的笔触，即显示的画面
     */
    private val mCompleteBitmap: Bitmap = createCanvasBitmap()
    private val mCompleteCanvas = Canvas(mCompleteBitmap)

    /**
     * 笔触绘制前图层对应区域的拷贝，key 为笔触在数据中的下标
     */
    private val mBitmapPool = PaintBitmapPool(max(1, getAvailableByteSize() / 4), listener = this)

    /**
     * 已画入图层的笔触数，数据中下标小于它的都已保存
     */
    private var mSaveCount = 0

    /**
     * mCompleteBitmap 中需要按图层重画的区域
     */
    private val mDirtyRect = Rect()
    /**
     * Union of the bounds of the strokes not yet saved, rebuilt on each refresh.
     */
    private val mLiveRect = Rect()
    /**
     * Scratch rect reused for each stroke's bounds, so the loops allocate no Rect per stroke.
     */
    private val mStrokeRect = Rect()

    private var mGirdBitmap: Bitmap? = null
    private val mGirdMatrix = Matrix()
    private var isShowGird = false
    /**
     * Set while a grid build runs so setShowGirdState starts only one; it goes back to false only
     * on error, and after success the non-null mGirdBitmap blocks a rebuild.
     */
    private var isCreateGird = false

    private var mScreenOrientation = Configuration.ORIENTATION_PORTRAIT
    private val mBoundPadding = Rect()
    private val mDrawMatrix = Matrix()

    private var isInit = false

    /**
     * Read inside the long layer-building loop and by the async callbacks, so a destroy on another
     * thread is seen between strokes.
     */
    @Volatile
    private var isDestroy = false

    private val mDisposables: MutableList<Disposable> = mutableListOf()

    init {
        mBgPaint.color = drawData.bgColor
        // The paper image is filled with the background colour first, so an eraser that paints the
        // paper back also brings back that colour where the centred paper does not reach.
        if (paperBitmap != null) {
            mPaperBitmap = createCanvasBitmap().also {
                val paperCanvas = Canvas(it)
                paperCanvas.drawColor(drawData.bgColor)
                paperCanvas.drawFixCenterBitmap(paperBitmap)
            }
        }
        initLayer(lastEffectBitmap)
    }

    /**
     * Each call allocates width × height × 4 bytes; a 1000 × 1000 canvas costs 4,000,000 bytes per
     * bitmap, and the class keeps two or three of them.
     */
    private fun createCanvasBitmap(): Bitmap =
        Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.ARGB_8888)

    /**
     * 在子线程生成图层，完成后回调初始化结果
     */
    private fun initLayer(lastEffectBitmap: Bitmap?) {
        object : RxJavaCreate<Boolean>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Kept so destroy can dispose this job.
                mDisposables.add(d)
            }

            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                synchronized(mLock) {
                    // Returning here skips emitter.onComplete, so isInit stays false and the
                    // listener is never told the canvas is ready.
                    if (isDestroy) return
                    if (lastEffectBitmap != null && !lastEffectBitmap.isRecycled) {
                        // The saved layer already holds every stroke of the data, paper included.
                        mLayerCanvas.drawBitmap(lastEffectBitmap, null, mCanvasRect, mBitmapPaint)
                    } else {
                        resetLayer(drawData.dataSize)
                    }
                    // Every stroke is now in the layer, but none has a copy in mBitmapPool, so
                    // undoing one of these strokes takes the full resetLayer path in removeLast.
                    mSaveCount = drawData.dataSize
                    // Full-canvas dirty rect makes refreshLayer copy the whole layer into the
                    // empty mCompleteBitmap.
                    mDirtyRect.set(0, 0, mCanvasWidth, mCanvasHeight)
                    refreshLayer()
                }
                emitter.onComplete()
            }

            override fun onComplete() {
                super.onComplete()
                if (isDestroy) return
                isInit = true
                mListener.onCanvasInitResult()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("HybridDepthDraw", e?.message)
            }
        }
    }

    /**
     * 按数据重画图层：纸张 + 前 count 个笔触
     */
    private fun resetLayer(count: Int) {
        // CLEAR leaves every pixel fully transparent, so with no paper the unpainted and erased
        // areas stay transparent.
        mLayerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mPaperBitmap?.let { mLayerCanvas.drawBitmap(it, 0f, 0f, null) }
        val data = drawData.data
        for (i in 0 until count) {
            // destroy sets the flag before it waits for mLock, so this check lets it take the lock
            // without waiting for the whole rebuild.
            if (isDestroy) return
            drawAttr(mLayerCanvas, data[i], mCanvasRect)
        }
    }

    /**
     * 绘制一个笔触：有纸张时橡皮擦出纸张，否则擦成透明；马克笔与已有颜色取暗
     * @param bound 橡皮擦出纸张时图层的范围
     */
    private fun drawAttr(canvas: Canvas, attribute: BaseAttribute, bound: RectF) {
        val paper = mPaperBitmap
        setPaintAttr(mPaint, attribute)
        if (paper != null && attribute.paintType == PaintType.PAINT_RUBBER) {
            // The stroke goes into its own layer first, then SRC_IN keeps the paper only inside it.
            val saveCount = canvas.saveLayer(bound, null)
            drawShape(canvas, attribute)
            mBitmapPaint.xfermode = mXfermodeSrcIn
            canvas.drawBitmap(paper, 0f, 0f, mBitmapPaint)
            // Restoring draws the offscreen layer over the canvas in normal mode: inside the
            // stroke the opaque paper covers whatever was there.
            canvas.restoreToCount(saveCount)
            mBitmapPaint.xfermode = null
        } else {
            // Without paper, an eraser stroke removes pixels; any other type, including a pen,
            // draws in normal mode.
            if (attribute.paintType == PaintType.PAINT_RUBBER) {
                mPaint.xfermode = mXfermodeDstOut
            } else if (attribute.paintType == PaintType.PAINT_MASKER) {
                mPaint.xfermode = mXfermodeMultiply
            }
            drawShape(canvas, attribute)
            mPaint.xfermode = null
        }
    }

    /**
     * Attributes that are neither LineData nor PointData draw nothing.
     */
    private fun drawShape(canvas: Canvas, attribute: BaseAttribute) {
        when (attribute) {
            is LineData -> {
                if (attribute.points.isNotEmpty()) {
                    canvas.drawPath(createPath(attribute.points), mPaint)
                }
            }
            is PointData -> canvas.drawPoints(attribute.pointF, mPaint)
        }
    }

    /**
     * 笔触在画布中覆盖的范围（至少 1 像素，不超出画布）
     */
    private fun getStrokeRect(attribute: BaseAttribute, out: Rect) {
        val points = when (attribute) {
            is LineData -> attribute.points
            is PointData -> attribute.pointF
            else -> FloatArray(0)
        }
        val rectF = getFixRect(mCanvasWidth, mCanvasHeight, points, attribute.paintSize + STROKE_BOUND)
        // Clamping keeps left and top inside the canvas and right and bottom at least one pixel
        // past them, so saveLast never asks for a zero-sized bitmap. Example: a bound of (-3.2,
        // 5.6, 0.4, 5.8) becomes left 0, top 5, right 1, bottom 6.
        val left = floor(rectF.left).toInt().coerceIn(0, mCanvasWidth - 1)
        val top = floor(rectF.top).toInt().coerceIn(0, mCanvasHeight - 1)
        out.set(
            left,
            top,
            ceil(rectF.right).toInt().coerceIn(left + 1, mCanvasWidth),
            ceil(rectF.bottom).toInt().coerceIn(top + 1, mCanvasHeight)
        )
    }

    /**
     * 用图层重画变化的区域，再画上未保存的笔触
     */
    private fun refreshLayer() {
        // mDirtyRect comes in holding the places where the unsaved strokes were last time, plus
        // areas saveLast or removeLast changed. Adding where they are now wipes old positions and
        // paints new ones. Example: a live stroke grows from (10,10,50,50) to (10,10,60,55), so
        // the redrawn area is (10,10,60,55).
        val data = drawData.data
        mLiveRect.setEmpty()
        for (i in mSaveCount until data.size) {
            getStrokeRect(data[i], mStrokeRect)
            mLiveRect.union(mStrokeRect)
        }
        mDirtyRect.union(mLiveRect)
        if (!mDirtyRect.isEmpty) {
            mCompleteCanvas.save()
            // With the clip, SRC copies layer pixels, transparency included, over the dirty area
            // only; the rest of mCompleteBitmap is reused as it is.
            mCompleteCanvas.clipRect(mDirtyRect)
            mCompleteCanvas.drawBitmap(mLayerBitmap, 0f, 0f, mSrcPaint)
            val bound = RectF(mDirtyRect)
            for (i in mSaveCount until data.size) {
                drawAttr(mCompleteCanvas, data[i], bound)
            }
            mCompleteCanvas.restore()
        }
        // Where the unsaved strokes are now must be redrawn from the layer next time.
        mDirtyRect.set(mLiveRect)
    }

    /**
     * 画布坐标到 View 的矩阵，与 DataPresenter 把触摸点转换到画布的矩阵互逆
     */
    private fun setDrawMatrix(viewWidth: Int, viewHeight: Int, matrix: Matrix) {
        // Centres the canvas in the view, then scales it about the view centre so it fits in the
        // view minus 32dp. Example: view 1080 wide, canvas 1000 wide gives a shift of 40.
        mDrawMatrix.setTranslate((viewWidth - mCanvasWidth) / 2f, (viewHeight - mCanvasHeight) / 2f)
        val padding = ScreenUtils.dip2px(32f).toInt()
        val scale = getMinScale(viewWidth - padding, viewHeight - padding, mCanvasWidth, mCanvasHeight)
        mDrawMatrix.postScale(scale, scale, viewWidth / 2f, viewHeight / 2f)
        // Moves the canvas along the long axis by half the inset difference. For example, top 200
        // and bottom 100 moves it down 50 in portrait.
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mDrawMatrix.postTranslate(0f, (mBoundPadding.top - mBoundPadding.bottom) / 2f)
        } else {
            mDrawMatrix.postTranslate((mBoundPadding.left - mBoundPadding.right) / 2f, 0f)
        }
        // The caller's matrix is applied last, on top of the fitted position.
        mDrawMatrix.postConcat(matrix)
    }

    /**
     * 在子线程生成网格图片
     */
    private fun createGird() {
        object : RxJavaCreate<Bitmap>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposables.add(d)
            }

            override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
                super.subscribe(emitter)
                // Built at half size in each direction (a quarter of the pixels); mGirdMatrix
                // stretches it back to canvas size when drawn.
                val width = mCanvasWidth / GIRD_SAMPLE
                val height = mCanvasHeight / GIRD_SAMPLE
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = GIRD_COLOR
                paint.strokeWidth = 1f
                // Square cells, GIRD_COUNT across the width.
                val space = width * 1f / GIRD_COUNT
                // Example: width 500 gives space 50, so vertical lines fall at 50, 100 … 450, and
                // horizontal lines use the same step down the height.
                var x = space
                while (x < width) {
                    canvas.drawLine(x, 0f, x, height.toFloat(), paint)
                    x += space
                }
                var y = space
                while (y < height) {
                    canvas.drawLine(0f, y, width.toFloat(), y, paint)
                    y += space
                }
                emitter.onNext(bitmap)
                emitter.onComplete()
            }

            override fun onNext(o: Bitmap) {
                super.onNext(o)
                // After destroy nothing will draw or recycle this bitmap, so it is freed here.
                if (isDestroy) {
                    o.recycle()
                    return
                }
                mGirdBitmap = o
                // Scaling by exact ratios covers odd canvas sizes. Example: canvas 1001 wide, grid
                // 500 wide, scale 2.002.
                mGirdMatrix.setScale(mCanvasWidth * 1f / o.width, mCanvasHeight * 1f / o.height)
                mListener.onCreateGirdImageResult()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                // Lets a later setShowGirdState try again.
                isCreateGird = false
                LogUtils.err("HybridDepthDraw", e?.message)
            }
        }
    }

    override fun refreshCompleteLayer() {
        if (!isInit || isDestroy) return
        synchronized(mLock) {
            refreshLayer()
        }
    }

    /**
     * The background colour goes under the image, so transparent spots come out as that colour.
     * After destroy the result is that colour alone; the caller owns the new bitmap.
     */
    override fun getLastEffect(): Bitmap {
        val bitmap = createCanvasBitmap()
        val canvas = Canvas(bitmap)
        canvas.drawColor(drawData.bgColor)
        synchronized(mLock) {
            if (!isDestroy) {
                canvas.drawBitmap(mCompleteBitmap, 0f, 0f, null)
            }
        }
        return bitmap
    }

    override fun draw(canvas: Canvas, isChange: Boolean, matrix: Matrix, viewBgColor: Int) {
        // The view background is painted even before init, so the view never shows stale content.
        canvas.drawColor(viewBgColor)
        if (!isInit || isDestroy) return
        if (isChange) {
            refreshCompleteLayer()
        }
        // Recomputed on every frame from the current view size, insets and caller matrix.
        setDrawMatrix(canvas.width, canvas.height, matrix)
        synchronized(mLock) {
            canvas.save()
            canvas.concat(mDrawMatrix)
            canvas.drawRect(mCanvasRect, mBgPaint)
            canvas.drawBitmap(mCompleteBitmap, 0f, 0f, mBitmapPaint)
            if (isShowGird) {
                mGirdBitmap?.let { canvas.drawBitmap(it, mGirdMatrix, mBitmapPaint) }
            }
            canvas.restore()
        }
    }

    override fun saveLast() {
        if (!isInit || isDestroy) return
        synchronized(mLock) {
            val data = drawData.data
            // Saves every pending stroke in data order. Each copy is taken after the previous
            // stroke went in, so undoing in reverse order restores each state exactly.
            while (mSaveCount < data.size) {
                val attribute = data[mSaveCount]
                getStrokeRect(attribute, mStrokeRect)
                // A copy of what the stroke is about to cover, for undo.
                val before = Bitmap.createBitmap(mStrokeRect.width(), mStrokeRect.height(), Bitmap.Config.ARGB_8888)
                // Negative offsets move the stroke's region to (0,0) of the small bitmap.
                Canvas(before).drawBitmap(mLayerBitmap, -mStrokeRect.left.toFloat(), -mStrokeRect.top.toFloat(), null)
                // Keyed by the stroke's data index; adding may evict older copies through
                // onMinBitmapEvicted.
                mBitmapPool.putElement(
                    mSaveCount,
                    MinBitmap(mStrokeRect.left.toFloat(), mStrokeRect.top.toFloat(), before)
                )
                drawAttr(mLayerCanvas, attribute, RectF(mStrokeRect))
                mDirtyRect.union(mStrokeRect)
                mSaveCount++
            }
        }
        // Called outside mLock so listener code cannot wait on the lock.
        mListener.onCanvasBitmapChange()
    }

    override fun removeLast(index: Int, attribute: BaseAttribute) {
        if (!isInit || isDestroy) return
        synchronized(mLock) {
            // A stroke not saved yet is only in mCompleteBitmap, which the next refresh redraws.
            if (index >= mSaveCount) return
            val minBitmap = mBitmapPool.getAt(index)
            if (minBitmap != null) {
                val left = minBitmap.offsetX.toInt()
                val top = minBitmap.offsetY.toInt()
                mLayerCanvas.drawBitmap(minBitmap.bitmap, minBitmap.offsetX, minBitmap.offsetY, mSrcPaint)
                mDirtyRect.union(left, top, left + minBitmap.bitmap.width, top + minBitmap.bitmap.height)
                removeCache(index)
            } else {
                // No copy is left to go back to, so the layer is drawn again from the data, which
                // no longer holds the stroke.
                resetLayer(index)
                mDirtyRect.set(0, 0, mCanvasWidth, mCanvasHeight)
            }
            // Strokes after index count as unsaved again, so refreshLayer draws them on the screen
            // image and the next saveLast puts them back into the layer.
            mSaveCount = index
        }
    }

    override fun setScreenOrientation(screenOrientation: Int) {
        mScreenOrientation = screenOrientation
    }

    override fun setBoundPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mBoundPadding.set(left, top, right, bottom)
    }

    /**
     * The grid bitmap is built only the first time the grid is shown.
     */
    override fun setShowGirdState(show: Boolean) {
        isShowGird = show
        if (show && mGirdBitmap == null && !isCreateGird) {
            isCreateGird = true
            createGird()
        }
    }

    /**
     * 只有一个图层：纸张与全部笔触，画布大小
     */
    override fun getLayerBitmap(): List<Bitmap>? {
        synchronized(mLock) {
            if (!isInit || isDestroy) return null
            // Returns a new immutable copy under the lock, so the caller can keep or recycle it
            // while drawing goes on.
            return listOf(mCompleteBitmap.copy(Bitmap.Config.ARGB_8888, false))
        }
    }

    /**
     * Does nothing when the pool holds no copy for the key.
     */
    override fun removeCache(indexKey: Int) {
        val minBitmap = mBitmapPool.getAt(indexKey) ?: return
        mBitmapPool.removeAt(indexKey)
        minBitmap.bitmap.recycle()
    }

    /**
     * True when undo can use a copy or the stroke is still unsaved. Example: mSaveCount 20 with
     * copies for 5..19 gives 3 → false, 12 → true, 22 → true.
     */
    override fun isCanRemoveKey(indexKey: Int): Boolean {
        if (indexKey < 0) return false
        return indexKey >= mSaveCount || mBitmapPool.contains(indexKey)
    }

    /**
     * 最后一个笔触是否已画入图层
     */
    override fun lastIndexInCache(): Boolean = drawData.dataSize <= mSaveCount

    override fun destroy() {
        // Set before taking mLock so a running rebuild loop stops and releases the lock soon.
        isDestroy = true
        mDisposables.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        synchronized(mLock) {
            // The pool's sizes must still hold while it empties, so the copies are recycled after.
            val cached = mBitmapPool.snapshot().values
            mBitmapPool.destroy()
            cached.forEach { it.bitmap.recycle() }
            mLayerBitmap.recycle()
            mCompleteBitmap.recycle()
            mPaperBitmap?.recycle()
            mGirdBitmap?.recycle()
        }
    }

    override fun onMinBitmapEvicted(indexKey: Int, evictedValue: MinBitmap) {
        // Past this stroke undo stops, so its copy is no longer needed.
        evictedValue.bitmap.recycle()
    }
}
