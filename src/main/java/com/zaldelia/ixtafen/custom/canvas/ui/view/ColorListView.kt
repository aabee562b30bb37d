/*
 * Draws a palette of colour circles that animates between an expanded grid and a single collapsed
 * button showing the selected colour. Taps pass through a GestureDetector to click(), which
 * hit-tests whichever layout is current; picking a circle reports it and collapses the palette,
 * and tapping the collapsed button expands it. mAnimationProgress (1 expanded, 0 collapsed) drives
 * both circle size in getCurrentWidth and position in getIndexPosition, which moves each circle
 * toward the button's centre. In landscape the circles form two columns stacked up from the
 * bottom; in portrait they form two rows running left to right. setColors fills the list before
 * anything is drawn or hit.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimatorImp
import com.zaldelia.utils.toEach
import kotlin.math.min

class ColorListView : View{

    private var mListener: OnColorSelectListener? = null
    private var mValueAnimator: ValueAnimator? = null
    private val mPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    /**
     * Inset in pixels kept on every side of the square area the circles use.
     */
    private val mPadding = ScreenUtils.dip2px(4f)

    /**
     * 调色板是否展开状态
     */
    private var isShow = true

    /**
     * 是否在播放动画
     */
    private var isAnimating = false

    /**
     * 颜色列表
     */
    private val mColors = mutableListOf<Int>()

    /**
     * 调色盘动画进度
     */
    private var mAnimationProgress = 1f

    /**
     * 当前选择的颜色
     */
    private var mCurIndex = 0

    /**
     * All touch handling goes through this detector; see onTouchEvent.
     */
    private val mTapGestureDetector: GestureDetector

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0)

    init {
        mPaint.apply {
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        // Setting even an empty click listener makes the view clickable, so super.onTouchEvent
        // returns true on ACTION_DOWN and the detector still receives the ACTION_UP it needs for
        // onSingleTapUp.
        setOnClickListener  {

        }
        mTapGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener(){
            override fun onSingleTapUp(e: MotionEvent): Boolean {

                // Taps during an animation are consumed but ignored.
                if (isAnimating) return true

                val index = click(e.x, e.y)

                if (index > -1){
                    mCurIndex = index
                    mListener?.onSelectColor(mCurIndex, mColors[mCurIndex])
                }

                // With one colour the palette never animates and stays in its current state. A hit
                // on a circle collapses the palette, because isShow is true then; a hit on the
                // button (-1) expands it.
                if (index != -2 && mColors.size > 1){
                    startAnimation(!isShow, mColors[mCurIndex])
                }

                return index != -2
            }
        })
    }

    /**
     * 返回当前点击位置比较接近哪个圆圈
     * 如果返回-1则是打开调色板按钮被点击
     * 如果返回-2则是没有位置被点击
     */
    private fun click(clickX: Float, clickY: Float): Int{
        // -2 before layout or with no colours, so nothing is hit.
        if (width == 0 || height == 0 || mColors.isEmpty()) return -2
        // Example with a 100x100 view and mPadding 8: c = 84, fullRadius = 42, radius = 37.8,
        // openBtnWidth = 63. A hit box 37.8 wide is then the bounding square of an expanded
        // circle.
        val c = min(width, height).toFloat() - mPadding * 2
        val fullRadius = c / 2
        val radius = fullRadius - (fullRadius * 0.1f)
        val openBtnWidth = c * 3 / 4f

        val rect = RectF()
        if (isShow){
            var resultIndex = -2
            mColors.toEach { index, _ ->
                val position = getIndexPosition(index)
                rect.set(
                    position[0] - radius / 2, position[1] - radius / 2,
                    position[0] + radius / 2, position[1] + radius / 2
                )
                // resultIndex keeps the index of the matching circle; it stays -2 if no box
                // contains the tap.
                if (rect.contains(clickX, clickY)) {
                    resultIndex = index
                    return@toEach true
                }
                return@toEach false
            }
            return resultIndex
        }else{
            // The collapsed button is a square openBtnWidth wide. In landscape it is centred at
            // the bottom; in portrait it sits at the left, centred vertically. These are the
            // points getIndexPosition gives at progress 0.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                rect.set(
                    (width - openBtnWidth) / 2, height - mPadding - openBtnWidth,
                    (width + openBtnWidth) / 2, height - mPadding
                )
            }else{
                rect.set(
                    mPadding, (height - openBtnWidth) / 2,
                    mPadding + openBtnWidth, (height + openBtnWidth) / 2
                )
            }
            return if (rect.contains(clickX, clickY)) -1 else -2
        }
    }

    private fun drawCircle(canvas: Canvas, paint: Paint, color: Int, x: Float, y: Float, smallCircleWidth: Float){
        // A white disc with a colour disc 31/33 as wide on top leaves a thin white ring; at width
        // 33 the radii are 16.5 and 15.5.
        paint.color = Color.WHITE
        canvas.drawCircle(x, y, smallCircleWidth / 2, paint)
        paint.color = color
        canvas.drawCircle(x, y, smallCircleWidth * 31 / 33 / 2, paint)
    }

    /**
     * 颜色圆圈的宽度
     * 动画过程中会根据动画进度改变
     */
    private fun getCurrentWidth(): Float{
        val c = min(width, height).toFloat() - mPadding * 2
        val openBtnWidth = c * 3 / 4f
        val fullRadius = c / 2
        val radius = fullRadius - (fullRadius * 0.1f)
        // Moves linearly from openBtnWidth at progress 0 to the expanded size at 1; with c = 84
        // that is 63 down to 37.8.
        return openBtnWidth - (openBtnWidth - radius) * mAnimationProgress
    }

    /**
     * 获取每个圆圈的坐标
     */
    internal fun getIndexPosition(index: Int): FloatArray{
        val c = min(width, height).toFloat() - mPadding * 2
        // The gap is 10% of c, and each cell is (c - gap) / 2. With c = 84 the gap is 8.4 and a
        // cell is 37.8, so two cells and one gap fill c exactly.
        val maxRadius = c * 0.1f // 间隔比例
        val fullRadius = (c - maxRadius) / 2
        val openBtnWidth = c * 3 / 4f
        // This is the number of circles in the first portrait row, rounded up: 5 colours give
        // indexes 0 to 2 in row one and 3 to 4 in row two.
        val rowSize = if (mColors.size % 2 == 0) mColors.size / 2 else (mColors.size / 2 + 1)

        var x: Float
        var y: Float
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            x = when {
                // Even indexes go to the left column and odd to the right; index / 2 picks the
                // row, counted up from the bottom.
                index % 2 == 0 -> {
                    mPadding + fullRadius / 2
                }
                else -> {
                    mPadding + fullRadius / 2 + fullRadius + maxRadius
                }
            }
            // Each coordinate is pulled toward the collapsed button's centre by (1 - progress). At
            // 1 it is unchanged, and at 0 it sits on the button, here width / 2.
            x -= (x - width / 2f) * (1 - mAnimationProgress)
        }else{
            x = when {
                index < rowSize -> {
                    // Step is cell plus gap; with mPadding 8 and c = 84, index 1 gets x = 8 + 18.9
                    // + 37.8 + 8.4 = 73.1.
                    mPadding + (fullRadius / 2) + (fullRadius * index) + maxRadius * index
                }
                else -> {
                    mPadding + (fullRadius / 2) + (fullRadius * (index - rowSize)) + maxRadius * (index - rowSize)
                }
            }
            x -= (x - mPadding - openBtnWidth / 2) * (1 - mAnimationProgress)
        }

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            y = height - mPadding - fullRadius * (index / 2) - fullRadius / 2 - maxRadius * (index / 2)
            y -= (y - (height - mPadding - openBtnWidth / 2)) * (1 - mAnimationProgress)
        }else{
            when {
                index < rowSize -> {
                    y = mPadding + fullRadius / 2
                }
                else -> {
                    y = mPadding + fullRadius + maxRadius + fullRadius / 2
                }
            }
            y -= (y - height / 2f) * (1 - mAnimationProgress)
        }
        return floatArrayOf(x, y)
    }

    private fun reDraw() {
        invalidate()
    }

    /**
     * 播放展开/收起调色板动画
     */
    private fun startAnimation(show: Boolean, selectColor: Int) {
        // Callbacks are removed from the previous animator so it no longer writes progress or
        // clears isAnimating.
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator?.removeAllListeners()
        isAnimating = true
        // isShow changes at once, so click() already tests the target layout while the animation
        // runs.
        isShow = show
        val end = if (show) 1f else 0f
        // Starting from the current progress rather than the old endpoint keeps the motion
        // continuous if state was changed elsewhere.
        val valueAnimator = ValueAnimator.ofFloat(mAnimationProgress, end).setDuration(250)
        valueAnimator.addUpdateListener {
            mAnimationProgress = it.animatedValue as Float
            reDraw()
        }
        valueAnimator.addListener(object : AnimatorImp(){
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Reports the target state, the 250 ms duration and the colour selected when the
                // animation started.
                mListener?.onAnimationStart(show, valueAnimator.duration, selectColor)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                isAnimating = false
            }

        })
        valueAnimator.start()
        mValueAnimator = valueAnimator
    }

    fun fixIndex(index: Int) {
        // Changes the selection without calling the listener; the index must be valid for mColors,
        // because onDraw reads it.
        mCurIndex = index
        reDraw()
    }

    fun fixOpenState(isOpen: Boolean) {
        // Stops any running animation and jumps straight to the end state, without notifying the
        // listener.
        mValueAnimator?.cancel()
        isAnimating = false
        mAnimationProgress = if (isOpen) 1f else 0f
        isShow = isOpen
        reDraw()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0 || mColors.isEmpty()) return
        val scaleWidth = getCurrentWidth()
        // The selected circle is skipped here and drawn last, so it stays on top as circles
        // converge while collapsing.
        if (mColors.size > 1){
            mColors.forEachIndexed { index, i ->
                if (index == mCurIndex) return@forEachIndexed
                val position = getIndexPosition(index)
                drawCircle(canvas, mPaint, i, position[0], position[1], scaleWidth)
            }
        }
        val position = getIndexPosition(mCurIndex)
        drawCircle(canvas, mPaint, mColors[mCurIndex], position[0], position[1], scaleWidth)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (mTapGestureDetector.onTouchEvent(event)) true
            else super.onTouchEvent(event)
    }

    fun setColorSelectListener(listener: OnColorSelectListener) {
        this.mListener = listener
    }

    fun setColors(list: List<Int>, defaultIndex: Int = 0, show: Boolean = true) {
        mColors.clear()
        mColors.addAll(list)
        mCurIndex = defaultIndex
        isShow = show
        // Progress matches the given state at once, so the palette appears in that state without
        // animating.
        mAnimationProgress = if (isShow) 1f else 0f
        reDraw()
    }

    /**
     * Callbacks for a chosen colour and for the start of each expand or collapse animation.
     */
    interface OnColorSelectListener{
        fun onSelectColor(index: Int, color: Int)

        fun onAnimationStart(isShow: Boolean, duration: Long, selectColor: Int)
    }
}
