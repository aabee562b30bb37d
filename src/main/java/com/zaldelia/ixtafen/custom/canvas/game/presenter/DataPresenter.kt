/*
 * Turns touch gestures into drawing records on a bound DrawData and keeps an undo/redo history of
 * them, reporting each change to a DataChangeListener. Every touch coordinate is first mapped back
 * into canvas space by inverting the chain of centring, fit-to-view scaling, padding offset and
 * the caller's event matrix. eventDown starts a stroke, eventMove creates the line record on its
 * first call and optionally re-smooths it, and eventEnd drops the gesture buffers. removeLast
 * pushes records onto a redo stack that goForward pops, and any new down or tap empties that
 * stack. bindDrawData must run before any other call that touches the drawing data.
 */
package com.zaldelia.ixtafen.custom.canvas.game.presenter

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect

import androidx.annotation.FloatRange
import androidx.annotation.IntRange

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.game.model.PathSmooth
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData
import com.zaldelia.ixtafen.custom.canvas.game.model.Vector2
import com.zaldelia.ixtafen.custom.canvas.game.util.getDistance
import com.zaldelia.ixtafen.custom.canvas.util.getMinScale
import com.zaldelia.utils.ScreenUtils

class DataPresenter(private val mDataChangeListener: DataChangeListener) {
    /**
     * Assigned only by bindDrawData; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mDrawData: DrawData
    /**
     * Interleaved x,y pairs of the current stroke; null between gestures, which makes eventMove
     * return early.
     */
    private var mLinePoint: ArrayList<Float>? = null // 有序的 由点组成线
    private var mLineVector: ArrayList<Vector2>? = null // 有序的 由点组成线 正在变换中的线
    private var mCurLineSize = 1f // 画笔的线宽
    private var mAlpha = 255 // 画笔不透明度
    private var mCurColor: Int = Color.BLACK // 当前颜色
    /**
     * Redo stack: removeLast pushes onto it, goForward pops its last element, and a new down or
     * tap clears it.
     */
    private val mForwardAttributes = ArrayList<BaseAttribute>() // 可以看做成删除操作的堆栈
    private var mPaintType = PaintType.PAINT_PEN // 画笔类型

    /**
     * Holds reserved space on each side of the view; only the top/bottom difference (portrait) or
     * the left/right difference (otherwise) shifts touch mapping.
     */
    private val mBoundPadding = Rect() // 边界周边预留不能用的空间
    private var mScreenOrientation = Configuration.ORIENTATION_PORTRAIT

    /**
     * 清空手势事件相关的数据
     */
    private fun clearEventData() {
        mLinePoint = null
        mLineVector = null
    }

    /**
     * 清空前进属性集合
     */
    private fun clearForwardAttr() {
        mForwardAttributes.clear()
        // False tells the listener that nothing remains to redo.
        mDataChangeListener.onGoForwardAfter(false)
    }

    /**
     * 将触摸屏幕的位置 转换为画布上的点
     */
    private fun translatePoint(eventMatrix: Matrix, eventViewWidth:Int, eventViewHeight:Int, list: FloatArray): FloatArray {
        // The steps are post-concatenated in order (centre, scale, padding shift, event matrix),
        // so the same order is undone when inverting; changing it changes where touches land.
        val finalMatrix = Matrix()
        // 屏幕view宽高
        val viewWidth = eventViewWidth
        val viewHeight = eventViewHeight
        // 平移矩阵
        val translateMatrix = Matrix()
        // 此矩阵的平移使画布在view中居中
        val dx = (viewWidth.toFloat() - mDrawData.canvasWidth) / 2f
        val dy = (viewHeight.toFloat() - mDrawData.canvasHeight) / 2f
        translateMatrix.setTranslate(dx, dy)
        // 计算缩放比例
        val widthPadding = ScreenUtils.dip2px(32f).toInt()
        val heightPadding = ScreenUtils.dip2px(32f).toInt()
        val right = viewWidth - widthPadding
        val bottom = viewHeight - heightPadding
        val scaleMatrix = Matrix()
        // Scales the canvas to fit inside the view minus 32dp, pivoting on the view centre.
        val scale: Float = getMinScale(right, bottom, mDrawData.canvasWidth, mDrawData.canvasHeight)
        scaleMatrix.setScale(scale, scale, viewWidth / 2f, viewHeight / 2f)
        // 修正view size 导致的坐标变化
        val viewWidthMatrix = Matrix()
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Shifts by half the padding difference, e.g. top 100 and bottom 40 move content down
            // by 30.
            viewWidthMatrix.setTranslate(0f, (mBoundPadding.top - mBoundPadding.bottom) / 2f)
        } else {
            viewWidthMatrix.setTranslate((mBoundPadding.left - mBoundPadding.right) / 2f, 0f)
        }
        // 携带上触摸屏幕的motionEvent
        finalMatrix.postConcat(translateMatrix) // 方法的意思是在这个矩阵后面应用更多的变换
        finalMatrix.postConcat(scaleMatrix)
        finalMatrix.postConcat(viewWidthMatrix)
        finalMatrix.postConcat(eventMatrix)
        // 原始数据
        val pointArray = FloatArray(list.size)
        // 复制finalMatrix的逆矩阵 避免污染原有矩阵
        val tempMatrix = Matrix()
        // 逆转 出原始数据
        finalMatrix.invert(tempMatrix)
        // 经过一个矩阵变换，得到在该矩阵变换下的数据
        tempMatrix.mapPoints(pointArray, list)
        return pointArray
    }

    /**
     * 存储 矢量集 to Float集
     */
    private fun vectorToFloat(vector2: ArrayList<Vector2>): MutableList<Float> {
        // Flattens vectors into interleaved x,y values, the layout that LineData points use.
        val list = mutableListOf<Float>()
        vector2.forEach {
            list.add(it.x)
            list.add(it.y)
        }
        return list
    }

    fun addPoint(paintType: Int, attribute: PointData) {
        mDrawData.addAttr(attribute)
        mDataChangeListener.onAddPoint(paintType)
    }

    /**
     * 绑定绘图数据
     * @param bean 绘图数据
     */
    fun bindDrawData(bean: DrawData) {
        mDrawData = bean
    }

    /**
     * 事件down
     * @param eventViewWidth 承载画布的view宽
     * @param eventViewHeight 承载画布的view高
     */
    fun eventDown(matrix: Matrix, eventViewWidth:Int, eventViewHeight:Int, startX: Float, startY: Float) {
        // 清除历史前进属性
        clearForwardAttr()
        // Both buffers start with the down point: mLinePoint for the stored record and mLineVector
        // as input to smoothing.
        mLinePoint = ArrayList()
        mLineVector = ArrayList()
        val floats = translatePoint(matrix, eventViewWidth, eventViewHeight, floatArrayOf(startX, startY))
        mLineVector?.add(Vector2(floats[0], floats[1]))
        mLinePoint?.run {
            add(floats[0])
            add(floats[1])
        }
    }

    fun eventEnd() {
        clearEventData()
    }

    /**
     * 事件move
     * @param endX move位置 x
     * @param endY move位置 y
     * @param change 是否对线段做平滑处理
     */
    fun eventMove(matrix: Matrix, eventViewWidth:Int, eventViewHeight:Int, endX: Float, endY: Float, change: Boolean = false) {
        // Moves arriving without a preceding down, or after eventEnd, are ignored.
        val linePoint = mLinePoint ?: return
        val floats = translatePoint(matrix, eventViewWidth, eventViewHeight, floatArrayOf(endX, endY))
        // 距离太近剔除
        if (linePoint.size > 2) {
            val lastIndex = linePoint.lastIndex
            val distance = getDistance(linePoint[lastIndex - 1], linePoint[lastIndex], floats[0], floats[1])
            if (distance < 5f) return
        }
        val lineVector = mLineVector ?: return
        lineVector.add(Vector2(floats[0], floats[1]))
        val size = linePoint.size
        // True only on the first move after down, when the buffer still holds just the down point,
        // so exactly one LineData is added per stroke here.
        if (size == 2) {
            // 类型0（橡皮擦）用白色
            val cacheLineColor = if (mPaintType == PaintType.PAINT_RUBBER) Color.WHITE else mCurColor
            val cachePaintType = if (mPaintType == PaintType.PAINT_MASKER) PaintType.PAINT_MASKER else PaintType.PAINT_PEN
            val lineData =
                LineData(mPaintType, linePoint.toFloatArray(), mCurLineSize, cacheLineColor, paintStyle = cachePaintType, alpha = mAlpha)
            mDrawData.addAttr(lineData)
            mDataChangeListener.onAddLine(lineData)
            // Clears the buffer after its values are copied into the LineData.
            linePoint.clear()
        }
        // 线段平滑
        if (change) {
            // Smooths the full raw vector list each time, then replaces the buffered points with
            // the result.
            val pathSmooth = PathSmooth.resolve(lineVector, 6, 0.05f)
            linePoint.clear()
            linePoint.addAll(vectorToFloat(pathSmooth!!))
            // Relies on the newest DrawData entry being this stroke's LineData; the cast throws
            // otherwise.
            val lastIndex = mDrawData.data.lastIndex
            val lineData = mDrawData.data[lastIndex] as LineData
            lineData.points = linePoint.toFloatArray()
            mDataChangeListener.onLineChange(lastIndex, lineData)
        }
    }

    /**
     * 事件up
     * @param upX up位置 x
     * @param upY up位置 y
     */
    fun eventTap(matrix: Matrix, eventViewWidth:Int, eventViewHeight:Int, upX: Float, upY: Float) {
        clearForwardAttr()
        clearEventData()
        val floats = translatePoint(matrix, eventViewWidth, eventViewHeight, floatArrayOf(upX, upY))
        // Inclusive bounds: a point exactly on the canvas edge still counts as inside.
        if (1f * mDrawData.canvasWidth >= floats[0] && floats[0] >= 0 && 1f * mDrawData.canvasHeight >= floats[1] && floats[1] >= 0) {
            // 类型0（橡皮擦）用白色
            val cacheLineColor = if (mPaintType == PaintType.PAINT_RUBBER) Color.WHITE else mCurColor
            val cachePaintType = if (mPaintType == PaintType.PAINT_MASKER) PaintType.PAINT_MASKER else PaintType.PAINT_PEN
            val pointData =
                PointData(mPaintType, floats, mCurLineSize, cacheLineColor, paintStyle = cachePaintType, alpha = mAlpha)
            addPoint(mPaintType, pointData)
        }
    }

    val drawData: DrawData get() {
        return mDrawData
    }

    fun getLineSize(): Float {
        return mCurLineSize
    }

    /**
     * 前进线条一格
     * @return 是否成功前进
     */
    fun goForward(): Boolean {
        clearEventData()
        if (mForwardAttributes.isNotEmpty()) {
            // Takes the most recently undone record, so redo replays in reverse order of undo.
            val removeAt = mForwardAttributes.removeAt(mForwardAttributes.lastIndex)
            mDrawData.addAttr(removeAt)
            mDataChangeListener.onGoForward(removeAt)
            // Reports whether a further redo is still possible.
            mDataChangeListener.onGoForwardAfter(mForwardAttributes.isNotEmpty())
            return true
        }
        return false
    }

    fun isVailPoint(matrix: Matrix, eventViewWidth:Int, eventViewHeight:Int, x: Float, y: Float): Boolean {
        val translatePoint = translatePoint(matrix, eventViewWidth, eventViewHeight, floatArrayOf(x, y))
        // Uses the same inclusive canvas-bounds test as eventTap.
        return 1f * mDrawData.canvasWidth >= translatePoint[0] && translatePoint[0] >= 0 && 1f * mDrawData.canvasHeight >= translatePoint[1] && translatePoint[1] >= 0
    }

    /**
     * 移除最后的绘图（撤回）
     * @return 是否成功 移除
     */
    fun removeLast(): Boolean {
        clearEventData()
        // Index is read before removal so the listener gets the position the record occupied.
        val lastIndex = drawData.dataSize - 1
        val removeAt = mDrawData.removeLast()
        if (null != removeAt) {
            mForwardAttributes.add(removeAt)
            mDataChangeListener.onRemoveLast(lastIndex, removeAt)
            // Always true here because the removed record was just pushed onto the redo stack.
            mDataChangeListener.onGoForwardAfter(true)
            return true
        }
        return false
    }

    /**
     * 无痕迹移除最后的绘图
     * 即不会影响到绘画过程中 前进/后退的解耦
     * @return 是否成功 移除
     */
    fun removeLastNonTrace(): Boolean {
        // Leaves the redo stack untouched and notifies no listener.
        val removeAt = mDrawData.removeLast()
        return if (null != removeAt) {
            true
        } else false
    }

    /**
     * 预留边界
     * @param left 左边 预留
     * @param top 上边 预留
     * @param right 右边 预留
     * @param bottom 底边 预留
     */
    fun setBoundPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Kotlin's indexed-set operator calls Rect.set(left, top, right, bottom).
        mBoundPadding[left, top, right] = bottom
    }

    fun setLineColor(color: Int) {
        mCurColor = color
    }

    fun setLineSize(@FloatRange(from = 0.0, to = 1.0) size:Float) {
        val maxSize = mDrawData.canvasWidth * 0.097f
        // Width spans 0.3% to 10% of canvas width; e.g. canvas width 1000 and size 0.5 give 3 +
        // 48.5 = 51.5.
        mCurLineSize = mDrawData.canvasWidth * 0.003f + maxSize * size
    }

    fun setPaintAlpha(@IntRange(from = 0, to = 255) alpha: Int) {
        mAlpha = alpha
    }

    fun setPaintType(paintType: Int) {
        mPaintType = paintType
    }

    fun setScreenOrientation(screenOrientation: Int) {
        mScreenOrientation = screenOrientation
    }

    companion object {
        private const val MIN_THRESHOLD = 0.003f
    }
}
