/*
 * Turns touch input into drawing data and shows the result with pan and zoom. Each touch goes
 * first to a tap detector, then to dispatchPaintEvent, which forwards strokes to DataPresenter;
 * its return value tells FullDispatchEvent whether to intercept the gesture. FullDispatchEvent
 * owns the pan and zoom transform, which is copied into mEventMatrix; the presenter uses that
 * matrix to map touches and onDraw uses it to render. The presenter reports changes back through
 * the DataChangeListener callbacks, which update the HybridDepthDraw caches, redraw the view and
 * notify OnControlListener. bindDrawData must run before any input has an effect, and touches stay
 * ignored until onCanvasInitResult sets isInit.
 */
package com.zaldelia.ixtafen.custom.canvas.game.view.game

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PathMeasure
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.ixtafen.custom.canvas.game.presenter.DataChangeListener
import com.zaldelia.ixtafen.custom.canvas.game.presenter.DataPresenter
import com.zaldelia.ixtafen.custom.canvas.game.presenter.draw.BasePaintDraw
import com.zaldelia.ixtafen.custom.canvas.game.presenter.draw.HybridDepthDraw
import com.zaldelia.ixtafen.custom.canvas.game.presenter.draw.OnPaintDrawListener
import com.zaldelia.ixtafen.custom.canvas.game.util.lineToPoint
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.event.FullDispatchEvent
import com.zaldelia.utils.event.FullEventDetector
import kotlin.math.abs
import kotlin.math.max

/**
 * Description：  Canvas视图
 */
class CanvasView(context: Context?) : View(context), DataChangeListener, OnPaintDrawListener {

    /**
     * Passed to mPaintDraw on every onDraw; setBackgroundColor stores the colour here and does not
     * call View's own background handling.
     */
    private var mBgColor = Color.WHITE

    // 屏幕方向
    private var mScreenOrientation = Configuration.ORIENTATION_PORTRAIT

    // 画笔绘制 - 具体绘制操作类
    private var mPaintDraw: BasePaintDraw? = null

    //是否初始化
    private var isInit = false

    /**
     * True from a paint down or single-finger move until eventUp runs; setCanDraw reads it to
     * close a stroke that is still in progress.
     */
    private var isDrawState = false

    // 绘制属性数据
    private var mDataPresenter: DataPresenter? = null

    // 监听器
    private var mOnControlListener: OnControlListener? = null

    // 坐标转换矩阵
    private val mEventMatrix = Matrix()

    // 是否允许绘制
    private var mCanDraw = true

    // PathMeasure - 测量绘制曲线总长度
    private val mPathMeasure = PathMeasure()

    // 记录上一次曲线总长度
    private var mOldPathLength = 0L

    // 变换手势事件分发
    private val mFullDispatchEvent: FullDispatchEvent

    // 按下抬起 - 时间记录
    private var mDownTime = 0L
    /**
     * Set on each paint ACTION_DOWN and compared in eventUp to detect multi-finger taps. It is
     * separate from mDownTime, which tap detection uses and ACTION_MOVE clears.
     */
    private var mClickDownTime = 0L

    /**
     * View coordinates of the latest ACTION_DOWN, set in onTouchEvent before any detector runs;
     * eventDown and onDoubleTap read them.
     */
    private var mDownX = 0f
    private var mDownY = 0f
    private var mLastX = 0f
    private var mLastY = 0f

    // 点击手势事件分发
    private val mTapGestureDetector: GestureDetector

    /**
     * Uses a hardware layer, captures the starting orientation, and builds both gesture detectors.
     * Their callbacks read the mutable fields above, so they always see the current state.
     */
    init {
        // 硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mScreenOrientation = resources.configuration.orientation

        // Both transform callbacks copy the new transform into mEventMatrix and invalidate, so
        // later touch mapping and onDraw use the updated view.
        mFullDispatchEvent = FullDispatchEvent(object : FullEventDetector() {
            override fun onSingleMove(scale: Float, distanceX: Float, distanceY: Float): Boolean {
                setTouchValue()

                return super.onSingleMove(scale, distanceX, distanceY)
            }

            override fun onScaleAndMove(
                scale: Float,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                setTouchValue()

                return super.onScaleAndMove(scale, distanceX, distanceY)
            }
        })

        mTapGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // A single tap counts only if it ends within this many milliseconds of onDown. Because
            // ACTION_MOVE sets mDownTime to 0, any move makes the difference huge, so a drag is
            // never reported as a tap.
            val CLICK_SPACE_TIME = 280L

            // Example: down at t and up at t+200 reports a tap and returns true; up at t+300
            // returns false. On true, onTouchEvent returns before dispatchPaintEvent, so that
            // ACTION_UP never reaches eventUp.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (isInit && mCanDraw) {
                    if (System.currentTimeMillis() - mDownTime < CLICK_SPACE_TIME) {
                        mDataPresenter?.eventTap(
                            mEventMatrix,
                            width,
                            height,
                            e.x,
                            e.y
                        )
                        return true
                    }
                }

                return false
            }

            // Always returns true, which consumes the second down event so it is not dispatched as
            // a paint down. The tap position is mDownX and mDownY, which onTouchEvent has just set
            // from this same down.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (isInit && mCanDraw) {
                    mDataPresenter?.eventTap(
                        mEventMatrix,
                        width,
                        height,
                        mDownX, mDownY
                    )
                }

                return true
            }

            // Records the time only when drawing is allowed. It returns the superclass result, so
            // ACTION_DOWN still goes on to dispatchPaintEvent.
            override fun onDown(e: MotionEvent): Boolean {
                if (mCanDraw) {
                    mDownTime = System.currentTimeMillis()
                }

                return super.onDown(e)
            }
        })
        mFullDispatchEvent.setDampDistanceOffset(true)
        mFullDispatchEvent.setDampScaleOffset(true)
        mFullDispatchEvent.setScaleFactory(0.8f)
        // 禁用长按
        mTapGestureDetector.setIsLongpressEnabled(false)
    }

    /**
     * 检测结尾
     */
    private fun checkAndFixLine(): Boolean {
        // Returns true only when the last attribute is a LineData whose quad path measures under
        // 0.1 px and was replaced by a point. eventUp then skips saveLast, because onAddPoint has
        // already saved.
        val lastDataIndex = mDataPresenter?.drawData?.data?.lastIndex ?: -1
        if (lastDataIndex == -1) return false

        val attribute = mDataPresenter!!.drawData!!.data!![lastDataIndex]
        if (attribute is LineData) {
            if (attribute.points.isNotEmpty()) {
                // 创建 Quad 曲线路径
                val path = mPaintDraw!!.getQuadToPath(attribute.points, lastDataIndex)
                mPathMeasure.setPath(path, false)
                // 曲线长度< 0.1像素时不要
                if (mPathMeasure.length < 0.1f) {
                    // The point is built from the line before the line is removed from the data.
                    val dataPoint = lineToPoint(attribute)
                    // 移除过短的线
                    mDataPresenter!!.removeLastNonTrace()
                    // Drops the cached drawing for that index so the removed line is not rendered.
                    mPaintDraw!!.removeCache(lastDataIndex)
                    // 改为添加点
                    mDataPresenter!!.addPoint(dataPoint.paintType, dataPoint)
                    return true
                }
            }
        }
        return false
    }

    //********************************触摸分发 事件M******************************

    /**
     * 分发 - 绘制事件
     */
    private fun dispatchPaintEvent(event: MotionEvent): Boolean {
        // The return value becomes FullDispatchEvent's intercept flag. It is true for ACTION_DOWN
        // and single-finger ACTION_MOVE, and false otherwise, which lets multi-finger gestures pan
        // and zoom.
        val pointerCount = event.pointerCount
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // 执行 down
                if (mCanDraw) {
                    isDrawState = true
                    mClickDownTime = System.currentTimeMillis()
                    // Uses mDownX and mDownY, which onTouchEvent set from this same event.
                    mDataPresenter?.eventDown(mEventMatrix, width, height, mDownX, mDownY)
                }

                return true
            }
            // A second finger ends the current stroke with more = true, so a stroke that began
            // less than 100 ms earlier can be discarded. Returning false hands the gesture to the
            // transform.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (mCanDraw) {
                    eventUp(more = true)
                }
                return false
            }
            MotionEvent.ACTION_UP -> {
                if (mCanDraw) {
                    eventUp(more = false)
                }
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // Clears the down time so the following tap-up check fails (see CLICK_SPACE_TIME).
                mDownTime = 0L
                if (pointerCount == 1) {
                    //单指-执行的move
                    if (mCanDraw) {
                        isDrawState = true
                        // 历史move
                        val historySize = event.historySize
                        // Batched historical samples are sent in order before the current sample,
                        // and only the current one is flagged true.
                        for (i in 0 until historySize) {
                            mDataPresenter?.eventMove(
                                mEventMatrix,
                                width,
                                height,
                                event.getHistoricalX(i),
                                event.getHistoricalY(i)
                            )
                        }
                        // 实际move
                        mDataPresenter?.eventMove(
                            mEventMatrix,
                            width,
                            height,
                            event.x,
                            event.y,
                            true
                        )
                    }
                    mLastX = event.x
                    mLastY = event.y
                    return true
                }

                // Multi-finger moves fall through to return false.
                mLastX = event.x
                mLastY = event.y
            }
        }

        return false
    }

    /***
     * 执行 绘制事件的 up
     */
    private fun eventUp(more: Boolean) {

        // The presenter finishes the stroke first; the cache checks below then look at the
        // resulting last index.
        mDataPresenter?.eventEnd()

        // For a second finger within 100 ms of the paint down, an uncached last item is removed
        // instead of saved. Example: down at 1000 and second finger at 1060 gives 60 < 100, so the
        // item is removed; a second finger at 1150 takes the normal save path.
        mPaintDraw?.let { paint ->
            if (more && abs(System.currentTimeMillis() - mClickDownTime) < 100) {
                // 主要针对 多指点击 小于100ms 的行为
                // 多指点击 标记不绘制。避免点+点，点+线的效果，不需要
                // 主要是针对此次行为是否和上个行为一致。缓存中是上一个点的缓存
                if (!paint.lastIndexInCache()) {
                    // The index is read before removal, because removal shortens the list.
                    val lastIndex = mDataPresenter!!.drawData!!.data!!.lastIndex
                    // 移除多指点击产生的点
                    if (mDataPresenter?.removeLastNonTrace() == true) {
                        paint.removeCache(lastIndex)
                        mOnControlListener?.onBackControl(isCanRemoveLast())
                        // 刷新绘制
                        redraw(true)
                    }
                    return
                }
            }

            // 检测记录的结尾属性是否绘制
            if (!paint.lastIndexInCache()) {
                // 检测不合格的数据
                if (!checkAndFixLine()) {
                    // 存储最后属性
                    paint.saveLast()
                }
            }
        }

        isDrawState = false
    }

    /**
     * False when there is no presenter or no paint draw; otherwise the paint draw decides for the
     * last index.
     */
    private fun isCanRemoveLast(): Boolean {
        val dataPresenter = mDataPresenter ?: return false
        val lastIndex: Int = dataPresenter.drawData!!.data!!.lastIndex
        return mPaintDraw?.isCanRemoveKey(lastIndex) ?: false
    }

    /***
     * 重绘
     */
    private fun redraw(
            refreshLayer: Boolean = false
    ) {

        // 刷新完整图层
        if (refreshLayer) {
            // Rebuilds the full layer only on request; a plain invalidate redraws with the
            // existing layer.
            mPaintDraw?.refreshCompleteLayer()
        }
        invalidate()
    }

    /***
     * 重新配置缩放范围
     */
    private fun resetScaleConfig(width: Int, height: Int) {
        // The maximum zoom is 6 × the larger canvas side ÷ the larger screen side × a device
        // factor, and the minimum is 1. Example: a 2000×1500 canvas on a 2400×1080 phone gives
        // 12000/2400 = 5, × 1.3 = 6.5.
        val maxWidth = max(width, height)
        val scaleValue = maxWidth * 6F
        val complement = if (ScreenUtils.isPad()) 1.1F else 1.3F

        val maxScreenWidth = max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        val max = scaleValue / maxScreenWidth

        mFullDispatchEvent.setScaleConfig(1F, max * complement)
    }

    /**
     * 更新最新的滑动参数
     */
    private fun setTouchValue() {
        // Refreshes mEventMatrix from the transform owner before invalidating.
        mFullDispatchEvent.getMatrixValue(mEventMatrix)
        redraw()
    }

    //**********************************对外暴露 事件******************************

    /**
     * 绑定绘制的数据信息，在数据绑定完成后调用
     */
    fun bindDrawData(context: Context, drawData: ParseDrawData) {
        // 更新缩放配置配置
        resetScaleConfig(drawData.drawData!!.canvasWidth, drawData.drawData.canvasHeight)

        //绘制-初始化
        mPaintDraw =
            HybridDepthDraw(
                context,
                drawData.drawData,
                this,
                drawData.paperBitmap,
                drawData.lastEffectBitmap
            )
        // The presenter is created after mPaintDraw, and its bindDrawData runs last, so any
        // callbacks it fires find the paint draw in place.
        mDataPresenter = DataPresenter(this)
        mPaintDraw?.setScreenOrientation(mScreenOrientation)
        mDataPresenter?.setScreenOrientation(mScreenOrientation)
        // 绑定
        mDataPresenter!!.bindDrawData(drawData.drawData)
    }

    // 销毁
    fun destroy() {
        // Clearing isInit makes onTouchEvent ignore later touches.
        isInit = false
        mPaintDraw?.destroy()
    }

    /** 获得当前缩放值
     */
    val canvasScale: Float get() {
        // Pulls the latest transform first, so the returned scale is never stale.
        mFullDispatchEvent.getMatrixValue(mEventMatrix)
        return MatrixUtils.getMatrixValue(mEventMatrix, Matrix.MSCALE_X)
    }

    // 获取数据对象 - 外部对线操作时，记得刷新
    val dataPresenter: DataPresenter? get() {
        return mDataPresenter
    }

    // 获取有效图形
    fun getLastEffect(): Bitmap? {
        return mPaintDraw?.getLastEffect()
    }

    // 获取每个显示图层
    fun getLayerBitmap(): List<Bitmap>? {
        return mPaintDraw?.getLayerBitmap()
    }

    // 前进
    fun goForward(): Boolean {
        return mDataPresenter?.goForward() ?: false
    }

    /**
     * 对外方法-获取是否可以绘制
     */
    fun isVailPoint(x: Float, y: Float): Boolean {
        // Maps the point through the current mEventMatrix; returns false before bindDrawData.
        return mDataPresenter?.isVailPoint(
            mEventMatrix,
            width,
            height,
            x,
            y
        ) ?: false
    }

    //********************************数据监听***********************************

    override fun onAddLine(attribute: BaseAttribute) {
        // 回调记录状态
        mOldPathLength = 0
        // Resetting the length baseline makes onLineChange report the new line's progress starting
        // from 0.
        mOnControlListener?.onBackControl(isCanRemoveLast())
        if (mOnControlListener != null) {
            val dataSize: Int = mDataPresenter?.drawData?.dataSize ?: 0
            mOnControlListener?.onDrawChange(dataSize)
        }
    }

    // 新增点拨
    override fun onAddPoint(paintType: Int) {
        // 回调记录状态
        mOldPathLength = 0
        mOnControlListener?.onBackControl(isCanRemoveLast())
        // A point is complete as soon as it is added, so it is saved at once.
        mPaintDraw?.saveLast()

        if (mOnControlListener != null) {
            val dataSize: Int = mDataPresenter?.drawData?.dataSize ?: 0
            mOnControlListener?.onDrawChange(dataSize)
        }

        // A point reports a fixed length change from 0 to 40.
        mOnControlListener?.onDrawLength(
            paintType,
            0L,
            40L
        )
    }

    override fun onCanvasBitmapChange() {
        redraw(true)
    }

    // 初始化结果
    override fun onCanvasInitResult() {
        //初始回调
        isInit = true
        // Input is enabled here rather than in bindDrawData, so touches are ignored until the draw
        // side finishes initializing.
        redraw(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        //屏幕方向发生改变
        val orientation = newConfig.orientation
        // Acts only on a real orientation change; other configuration changes are ignored.
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation
            mPaintDraw?.setScreenOrientation(mScreenOrientation)
            mDataPresenter?.setScreenOrientation(mScreenOrientation)
            val matrix = Matrix()
            mFullDispatchEvent.getMatrixValue(matrix)
            // Index 0 is the MSCALE_X slot of a Matrix.
            val scaleX: Float = MatrixUtils.getMatrixValue(matrix, 0)
            val transX: Float = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X)
            val transY: Float = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y)
            // The current scale and offsets are handed back to the transform owner, in the
            // argument order it takes, before mEventMatrix is refreshed and the view redrawn.
            mFullDispatchEvent.resetOffset(scaleX, transY, transX)
            setTouchValue()
        }
    }

    override fun onGoForward(attribute: BaseAttribute) {
        //对绘制的属性处理
        mPaintDraw?.saveLast()

        if (mOnControlListener != null) {
            val dataSize: Int = mDataPresenter?.drawData?.dataSize ?: 0
            mOnControlListener?.onDrawChange(dataSize)
        }
    }

    // 前进一步回调
    override fun onGoForwardAfter(hasNext: Boolean) {
        mOnControlListener?.onGoForward(hasNext)
        mOnControlListener?.onBackControl(isCanRemoveLast())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Gives the transform handler the view bounds after every layout pass.
        mFullDispatchEvent.setBounds(left, top, right, bottom)
    }

    // 属性更新
    override fun onLineChange(index: Int, attribute: BaseAttribute) {
        //回调绘制长度变化
        val lineData = attribute as LineData
        //创建Quad 曲线的路径
        val path = mPaintDraw!!.getQuadToPath(lineData.points, index)
        // Measures the quad path that will be drawn. The cast to LineData expects this callback
        // only for lines.
        mPathMeasure.setPath(path, false)
        val pathLength = mPathMeasure.length.toLong()
        // 回调进度
        mOnControlListener?.onDrawLength(lineData.paintType, mOldPathLength, pathLength)
        // Becomes the starting length reported with the next change to the same line.
        mOldPathLength = pathLength
        redraw(true)
    }

    override fun onRemoveLast(lastIndex: Int, attribute: BaseAttribute) {
        //移除最后一个操作
        mPaintDraw?.removeLast(lastIndex, attribute)
        // Updates the undo availability after the cache has dropped the removed entry.
        mOnControlListener?.onBackControl(isCanRemoveLast())
        redraw(true)

        if (mOnControlListener != null) {
            val dataSize: Int = mDataPresenter?.drawData?.dataSize ?: 0
            mOnControlListener?.onDrawChange(dataSize)
        }
    }

    override fun onCreateGirdImageResult() {
        redraw()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Renders through mEventMatrix with the stored background colour.
        mPaintDraw?.draw(canvas, false, mEventMatrix, mBgColor)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Falls back to View handling while there is no event, input is not initialized, or there
        // is no paint draw.
        if (null == event) {
            return super.onTouchEvent(event)
        }
        if (!isInit) {
            return super.onTouchEvent(event)
        }

        if (mPaintDraw == null) {
            return super.onTouchEvent(event)
        }

        mOnControlListener?.onTouchChange(event)

        // Records the down position before the detectors run, because onDoubleTap and eventDown
        // read it.
        if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN) {
            mDownX = event.x
            mDownY = event.y
            mLastX = event.x
            mLastY = event.y
        }

        // 拦截手势 控制点击事件
        if (mTapGestureDetector.onTouchEvent(event)) {
            // A consumed tap reaches neither painting nor the transform handler.
            return true
        }

        //分发事件 - 做具体绘制
        val intercept = dispatchPaintEvent(event)
        //分发手动的移动 缩放等操作
        mFullDispatchEvent.setInterceptEvent(intercept)
        // Every event not consumed by the tap detector reaches the transform handler, with the
        // intercept flag set for that event.
        mFullDispatchEvent.onTouch(event)

        return true
    }

    /**
     * 对外方法-移除最后属性
     *
     */
    fun removeLast(): Boolean {
        // Removes only what the paint draw allows. On success, the presenter calls back
        // onRemoveLast to update the cache and the listeners.
        val dataPresenter = mDataPresenter ?: return false

        if (isCanRemoveLast()) {
            return dataPresenter.removeLast()
        }

        return false
    }

    //背景修改
    override fun setBackgroundColor(color: Int) {
        // Takes effect only on the next invalidate.
        this.mBgColor = color
    }

    /**
     * 设置不可绘制边界
     */
    fun setBoundPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // The padding goes to both the renderer and the presenter, so what is drawn and which
        // touches are accepted stay consistent.
        mPaintDraw?.setBoundPadding(left, top, right, bottom)
        mDataPresenter?.setBoundPadding(left, top, right, bottom)
        redraw()
    }

    /**
     * 设置能否编辑
     */
    fun setCanDraw(canDraw: Boolean) {
        mCanDraw = canDraw

        // Disabling drawing mid-stroke ends that stroke through the normal up path.
        if (!canDraw && isDrawState) {
            eventUp(false)
        }
    }

    /**
     * 设置监听器
     */
    fun setOnControlListener(listener: OnControlListener) {
        mOnControlListener = listener
    }

    /**
     * 设置 辅助绘制的格子信息 是否显示
     */
    fun setShowGirdState(show: Boolean) {
        // Only toggles the grid display, so a plain invalidate is enough and the layer is not
        // rebuilt.
        mPaintDraw?.setShowGirdState(show)
        redraw()
    }
}
