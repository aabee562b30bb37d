/*
 * Draws a color picker: a scrollable strip of main colors and, in the two-row mode, a fixed strip
 * of seven shades of the selected color, with the center slot marking the selection. One scroll
 * offset, mDistance, places every main circle. Drags change it directly, while taps and flings go
 * through the GestureDetector to scrollToPosition, whose ValueAnimator frames add to it in steps.
 * After each change, fixMainColor re-reads which circle sits in the center slot and reports new
 * selections through OnColorListListener, and invalidate schedules onDraw. setColorList must
 * supply colors before anything is drawn or selected, and setState switches between the two-row
 * layout and a single centered row.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.toEach
import kotlin.math.abs
import kotlin.math.min

/**
 * Most methods size circles as min(width, height) / 2 minus three paddings and space them mainSize
 * + mPadding apart. With a 1000x400 view and padding 4, that is 188 px circles stepping 192 px
 * along the strip.
 */
class ColorListView2(context: Context?, attrs: AttributeSet?) :
    View(context, attrs, 0) {
    /**
     * Gap between neighbouring circles and between the two rows; larger when ScreenUtils.isPad
     * reports a tablet.
     */
    private val mPadding = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 4f else 2f)
    private val mOutlineWidth = ScreenUtils.dip2px(1f)
    /**
     * -0x1 is the ARGB int with every bit set, i.e. opaque white, used for the outer ring of each
     * circle.
     */
    private val mOutlineColor = -0x1
    /**
     * Black at alpha 0x1a (about 10%), used for the inner ring and for the halo around focus dots.
     */
    private val mInlineColor = Color.parseColor("#1a000000")
    /**
     * Shade list for pure black, which has zero saturation and value in HSV. Black sits at index
     * 3, like the base color in getColorMulList, with three greys on either side.
     */
    private val mBlackColorMulList: List<Int> = object : java.util.ArrayList<Int>() {
        init {
            add(Color.parseColor("#999999"))
            add(Color.parseColor("#808080"))
            add(Color.parseColor("#666666"))
            add(Color.BLACK)
            add(Color.parseColor("#1A1A1A"))
            add(Color.parseColor("#333333"))
            add(Color.parseColor("#4D4D4D"))
        }
    }
    /**
     * Built in init with ColorGestureListener, which turns single taps into clickUp and flings
     * into animated scrolls.
     */
    private val mGestureDetector: GestureDetector
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Scroll offset along the strip in pixels. Main item i is centered when this equals i *
     * (mainSize + mPadding), so 0 centers the first item and getMaxDistance centers the last.
     */
    private var mDistance: Float = 0f
    /**
     * Gate for animator frames. ACTION_DOWN clears it so a running scroll stops moving items under
     * the finger; scrollToPosition and ACTION_UP set it again.
     */
    private var mAllowAutoScroll = true
    private val mColorList: MutableList<Int> = ArrayList()
    /**
     * Parallel to mColorList: entry i holds the seven shades of mColorList[i], and setColorList
     * rebuilds both together.
     */
    private val mMultiplicityColor: MutableList<List<Int>> = ArrayList()
    /**
     * callback and drawRoundRect index with this directly, so it must be valid whenever mColorList
     * is non-empty.
     */
    private var mSelectIndex = 0
    /**
     * Index within the selected color's seven shades; reset to NORMAL_CHILD_INDEX whenever the
     * main selection changes.
     */
    private var mChildSelectIndex = NORMAL_CHILD_INDEX
    /**
     * Last touch coordinate along the scroll axis. It is updated on every move, so each
     * ACTION_MOVE applies only the step since the previous event.
     */
    private var mDown: Float = 0f
    private var isSingle = false
    private var mListener: OnColorListListener? = null
    /**
     * The one running scroll animation. stopAnimation nulls it, and ACTION_UP reads null as "the
     * gesture started no animation".
     */
    private var mValueAnimator: ValueAnimator? = null

    init {
        mGestureDetector = GestureDetector(context, ColorGestureListener())
        // An empty click listener makes the view clickable, so View.onTouchEvent returns true for
        // ACTION_DOWN and the view keeps receiving the rest of the gesture.
        setOnClickListener {
            //ignore
        }
    }

    /**
     * Reports the main color and the chosen shade together with both indices. Every call site
     * first checks that the selection actually changed.
     */
    interface OnColorListListener {
        fun onClickColor(mainColor: Int, childColor: Int, mainIndex: Int, childIndex: Int)
    }

    private fun callback() {
        // Both lookups index directly, so the lists must be non-empty and the child index must lie
        // within 0..6.
        mListener?.onClickColor(mColorList[mSelectIndex], mMultiplicityColor[mSelectIndex][mChildSelectIndex], mSelectIndex, mChildSelectIndex)
    }

    /**
     * 点击主颜色列表
     */
    private fun clickMainList(event: MotionEvent): Int {
        val isPortrait = isPortrait()
        val mainSize = min(width, height) / 2 - mPadding * 3
        var result = -1
        val rectF = RectF()
        if (isPortrait) {
            val startX = width / 2F - mainSize / 2
            val startY = height / 2F + mPadding / 2 + mainSize / 2
            // Each item gets a mainSize square around the same center drawBottomColor uses. Boxes
            // keep full size even where drawing shrinks a circle near the edge, and result keeps
            // the first hit or stays -1.
            mColorList.toEach<Int> forEach@{ index, _ ->
                val currentX = startX + mainSize * index + mainSize / 2 + mPadding * index - mDistance
                rectF.set(currentX - mainSize / 2, startY - mainSize / 2, currentX + mainSize / 2, startY + mainSize / 2)
                if (rectF.contains(event.x, event.y)) {
                    result = index
                    return@forEach true
                }
                return@forEach false
            }
        } else {
            // Vertical strip: item i sits at h/2 - i * (mainSize + mPadding) + mDistance, so later
            // items are higher and a larger offset moves them all down.
            val startY = height / 2F + mainSize / 2
            val startX = width / 2F + mPadding / 2 + mainSize / 2
            mColorList.toEach<Int> forEach@{ index, _ ->
                val currentY = startY - mainSize * index - mainSize / 2 - mPadding * index + mDistance
                rectF.set(startX - mainSize / 2, currentY - mainSize / 2, startX + mainSize / 2, currentY + mainSize / 2)
                if (rectF.contains(event.x, event.y)) {
                    result = index
                    return@forEach true
                }
                return@forEach false
            }
        }
        return result
    }

    /**
     * 点击子颜色列表
     */
    private fun clickChildList(event: MotionEvent): Int {
        val isPortrait = isPortrait()
        val mainSize = min(width, height) / 2 - mPadding * 3
        // With no colors there is no shade list, so nothing can be hit.
        val list = mMultiplicityColor.getOrNull(mSelectIndex) ?: return -1
        var result = -1
        val rectF = RectF()
        if (isPortrait) {
            // Three circles and three paddings lie left of shade 3, which puts it at width / 2.
            // With mainSize 188 and padding 4, its center is w/2 - 94 - 564 - 12 + 564 + 94 + 12 =
            // w/2.
            val startX = width / 2F - mainSize / 2 - mainSize * 3 - mPadding * NORMAL_CHILD_INDEX
            val startY = height / 2F - mPadding / 2 - mainSize / 2
            // The shade row does not scroll, so mDistance takes no part here.
            list.toEach<Int> forEach@{ index, _ ->
                val currentX = startX + mainSize * index + mainSize / 2 + mPadding * index
                rectF.set(currentX - mainSize / 2, startY - mainSize / 2, currentX + mainSize / 2, startY + mainSize / 2)
                if (rectF.contains(event.x, event.y)) {
                    result = index
                    return@forEach true
                }
                return@forEach false
            }
        } else {
            // Vertical shade column left of center, with shade 0 at the bottom and shade 3 at
            // height / 2.
            val startY = height / 2F + mainSize / 2 + mainSize * 3 + mPadding * NORMAL_CHILD_INDEX
            val startX = width / 2F - mPadding / 2 - mainSize / 2
            list.toEach<Int> forEach@{ index, _ ->
                val currentY = startY - mainSize * index - mainSize / 2 - mPadding * index
                rectF.set(startX - mainSize / 2, currentY - mainSize / 2, startX + mainSize / 2, currentY + mainSize / 2)
                if (rectF.contains(event.x, event.y)) {
                    result = index
                    return@forEach true
                }
                return@forEach false
            }
        }
        return result
    }

    /**
     * 点击单色列表
     */
    private fun clickSingleMainList(event: MotionEvent): Int {
        val isPortrait = isPortrait()
        val mainSize = min(width, height) / 2 - mPadding * 3
        var result = -1
        val rectF = RectF()
        if (isPortrait) {
            val startX = width / 2F - mainSize / 2
            // In single mode the row runs along the view's center line.
            val startY = height / 2F
            mColorList.toEach<Int> forEach@{ index, _ ->
                val currentX = startX + mainSize * index + mainSize / 2 + mPadding * index - mDistance
                rectF.set(currentX - mainSize / 2, startY - mainSize / 2, currentX + mainSize / 2, startY + mainSize / 2)
                if (rectF.contains(event.x, event.y)) {
                    result = index
                    return@forEach true
                }
                return@forEach false
            }
        } else {
            val startY = height / 2F + mainSize / 2
            val startX = width / 2F
            mColorList.toEach<Int> forEach@{ index, _ ->
                val currentY = startY - mainSize * index - mainSize / 2 - mPadding * index + mDistance
                rectF.set(startX - mainSize / 2, currentY - mainSize / 2, startX + mainSize / 2, currentY + mainSize / 2)
                if (rectF.contains(event.x, event.y)) {
                    result = index
                    return@forEach true
                }
                return@forEach false
            }
        }
        return result
    }

    private fun clickUp(ev: MotionEvent?) {
        ev ?: return
        // Single mode has only the main row to test.
        if (isSingle) {
            val singleIndex = clickSingleMainList(ev)
            if (singleIndex != -1 && singleIndex != mSelectIndex) {
                mSelectIndex = singleIndex
                mChildSelectIndex = NORMAL_CHILD_INDEX
                callback()
                scrollToPosition(mSelectIndex, true)
                reDraw()
            }
            return
        }

        // Shades are tested before main colors. Tapping a shade changes only the child selection
        // and does not scroll.
        val childIndex = clickChildList(ev)
        if (childIndex != -1) {
            if (mChildSelectIndex != childIndex) {
                mChildSelectIndex = childIndex
                callback()
                reDraw()
            }
            return
        }
        val mainIndex = clickMainList(ev)
        // Tapping the already selected color does nothing. Any other item becomes selected, its
        // shade resets to the base color, and it scrolls to the center.
        if (mainIndex != -1 && mainIndex != mSelectIndex) {
            mSelectIndex = mainIndex
            mChildSelectIndex = NORMAL_CHILD_INDEX
            callback()
            scrollToPosition(mSelectIndex, true)
            reDraw()
        }
    }

    /**
     * 将滑动距离限制在 0 到最大距离之间, 未越界时返回 true
     */
    private fun computeDistance(): Boolean {
        // An offset exactly equal to the maximum still counts as in range and returns true.
        val maxDistance = getMaxDistance()
        if (mDistance < 0) {
            mDistance = 0f
            return false
        }
        if (maxDistance == -1f || !(mDistance > maxDistance)) return true
        mDistance = maxDistance
        return false
    }

    /**
     * 绘制主颜色列表
     */
    private fun drawBottomColor(canvas: Canvas, paint: Paint) {
        val isPortrait = isPortrait()
        val mainSize = min(width, height) / 2 - mPadding * 3
        // Half the view's length along the scroll axis, i.e. the center coordinate on that axis.
        val selectSize = (if (isPortrait) width else height) / 2
        val startSize = selectSize.toFloat()
        val visibleWidth = getVisibleWidth()
        if (isPortrait) {
            val startX = width / 2F - mainSize / 2
            val startY = height / 2F + mPadding / 2 + mainSize / 2
            mColorList.forEachIndexed { index, color ->
                val currentX = startX + mainSize * index + mainSize / 2 + mPadding * index - mDistance
                // Despite its name, this value scales the diameter. Centers outside startSize ±
                // visibleWidth get size 0, and those within half a circle of that bound grow
                // linearly, capped at 1. A center 28 px inside the bound with mainSize 188 gives
                // 56 / 188 ≈ 0.30.
                val alpha = when {
                    currentX < startSize - visibleWidth -> 0f
                    currentX > startSize + visibleWidth -> 0f
                    else -> {
                        val positionSize = if (currentX < startSize) abs(startSize - visibleWidth - currentX)
                        else abs(startSize + visibleWidth - currentX)
                        positionSize * 2 / mainSize
                    }
                }.let { if (it > 1) 1f else it }
                // The main row is drawn just below the center line, leaving room above for the
                // shades.
                drawColorCircle(canvas, paint, color, mainSize * alpha, currentX, startY)
            }
        } else {
            val startY = height / 2F + mainSize / 2
            val startX = width / 2F + mPadding / 2 + mainSize / 2
            mColorList.forEachIndexed { index, color ->
                val currentY = startY - mainSize * index - mainSize / 2 - mPadding * index + mDistance
                // Same shrinking as the horizontal branch, measured on Y against height / 2.
                val alpha = when {
                    currentY < startSize - visibleWidth -> 0f
                    currentY > startSize + visibleWidth -> 0f
                    else -> {
                        val positionSize = if (currentY < startSize) abs(startSize - visibleWidth - currentY)
                        else abs(startSize + visibleWidth - currentY)
                        positionSize * 2 / mainSize
                    }
                }.let { if (it > 1) 1f else it }
                drawColorCircle(canvas, paint, color, mainSize * alpha, startX, currentY)
            }
        }
    }

    /**
     * Paints a filled disc, then a white outer ring and a faint dark ring half a stroke inside it.
     * It leaves mPaint in STROKE style with the inline color, so every caller sets style and color
     * before drawing.
     */
    private fun drawColorCircle(canvas: Canvas, paint: Paint, color: Int, size: Float, x: Float, y: Float) {
        paint.color = color
        paint.style = Paint.Style.FILL
        canvas.drawCircle(x, y, size / 2F, paint)
        paint.strokeWidth = mOutlineWidth
        paint.style = Paint.Style.STROKE
        paint.color = mOutlineColor
        canvas.drawCircle(x, y, size / 2F, paint)
        paint.color = mInlineColor
        canvas.drawCircle(x, y, size / 2F - mOutlineWidth / 2F, paint)
    }

    /**
     * Marks the selected shade with a white dot one third of a circle wide over a dark halo
     * mPadding wider, centered where drawTopColor put that shade.
     */
    private fun drawFocusCircle(canvas: Canvas, paint: Paint) {
        val isPortrait = isPortrait()
        val mainSize = (min(width, height) / 2).toFloat()
        val childSize = mainSize - mPadding * 3
        val minSize = childSize / 3
        var centerX: Float
        var centerY: Float
        if (isPortrait) {
            val startX = width / 2F - childSize / 2 - childSize * 3 - mPadding * NORMAL_CHILD_INDEX
            val startY = height / 2F - mPadding / 2 - childSize / 2
            centerX = startX + childSize * mChildSelectIndex + childSize / 2 + mPadding * mChildSelectIndex
            centerY = startY
        } else {
            val startY = height / 2F + childSize / 2 + childSize * 3 + mPadding * NORMAL_CHILD_INDEX
            val startX = width / 2F - mPadding / 2 - childSize / 2
            centerX = startX
            centerY = startY - childSize * mChildSelectIndex - childSize / 2 - mPadding * mChildSelectIndex
        }
        val radius = minSize / 2
        paint.style = Paint.Style.FILL
        paint.color = mInlineColor
        canvas.drawCircle(centerX, centerY, radius + mPadding, paint)
        paint.color = -0x1
        canvas.drawCircle(centerX, centerY, radius, paint)
    }

    /**
     * Draws a pill of the selected color across both rows at the center slot. Because it is drawn
     * after both rows, it covers the centered main circle and shade 3, which is the unmodified
     * selected color.
     */
    private fun drawRoundRect(canvas: Canvas, paint: Paint) {
        val isPortrait = isPortrait()
        val selectColor = mColorList[mSelectIndex]
        val mainSize = min(width, height) / 2 - mPadding * 3
        val rectF = RectF()
        if (isPortrait) {
            // Horizontal layout: mainSize wide and 2 * mainSize + mPadding tall. A corner radius
            // of mainSize / 2 fully rounds both ends.
            rectF.set(
                width / 2F - mainSize / 2, height / 2F - mPadding / 2 - mainSize,
                width / 2F + mainSize / 2, height / 2F + mPadding / 2 + mainSize
            )
        } else {
            rectF.set(
                width / 2F - mPadding / 2 - mainSize, height / 2F - mainSize / 2,
                width / 2F + mPadding / 2 + mainSize, height / 2F + mainSize / 2
            )
        }
        // Inset by one outline width to carry the faint inner stroke.
        val rectFIn = RectF(
            rectF.left + mOutlineWidth, rectF.top + mOutlineWidth,
            rectF.right - mOutlineWidth, rectF.bottom - mOutlineWidth
        )
        paint.style = Paint.Style.FILL
        paint.color = selectColor
        canvas.drawRoundRect(
            rectF,
            mainSize / 2F,
            mainSize / 2F,
            paint
        )

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = mOutlineWidth
        paint.color = mOutlineColor
        canvas.drawRoundRect(
            rectF,
            mainSize / 2F,
            mainSize / 2F,
            paint
        )

        paint.color = mInlineColor
        canvas.drawRoundRect(
            rectFIn,
            mainSize / 2F,
            mainSize / 2F,
            paint
        )
    }

    /**
     * Redraws the selected color at full size over the view center, covering the scaled circle
     * drawSingleList put there, then adds the white dot and halo.
     */
    private fun drawSingleFocusCircle(canvas: Canvas, paint: Paint) {
        val mainSize = min(width, height) / 2 - mPadding * 3
        val minSize = mainSize / 3
        val centerX = width / 2F
        val centerY = height / 2F
        drawColorCircle(canvas, paint, mColorList[mSelectIndex], mainSize.toFloat(), centerX, centerY)
        paint.style = Paint.Style.FILL
        paint.color = mInlineColor
        canvas.drawCircle(centerX, centerY, minSize / 2F + mPadding, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(centerX, centerY, minSize / 2F, paint)
    }

    /**
     * 绘制单个列表
     */
    private fun drawSingleList(canvas: Canvas, paint: Paint) {
        // Uses the same spacing and edge shrinking as drawBottomColor, only with the row on the
        // center line.
        val isPortrait = isPortrait()
        val mainSize = min(width, height) / 2 - mPadding * 3
        val selectSize = (if (isPortrait) width else height) / 2
        val startSize = selectSize.toFloat()
        val visibleWidth = getVisibleWidth()
        if (isPortrait) {
            val startX = width / 2F - mainSize / 2
            val startY = height / 2F
            mColorList.forEachIndexed { index, color ->
                val currentX = startX + mainSize * index + mainSize / 2 + mPadding * index - mDistance
                val alpha = when {
                    currentX < startSize - visibleWidth -> 0f
                    currentX > startSize + visibleWidth -> 0f
                    else -> {
                        val positionSize = if (currentX < startSize) abs(startSize - visibleWidth - currentX)
                        else abs(startSize + visibleWidth - currentX)
                        positionSize * 2 / mainSize
                    }
                }.let { if (it > 1) 1f else it }
                drawColorCircle(canvas, paint, color, mainSize * alpha, currentX, startY)
            }
        } else {
            val startY = height / 2F + mainSize / 2
            val startX = width / 2F
            mColorList.forEachIndexed { index, color ->
                val currentY = startY - mainSize * index - mainSize / 2 - mPadding * index + mDistance
                val alpha = when {
                    currentY < startSize - visibleWidth -> 0f
                    currentY > startSize + visibleWidth -> 0f
                    else -> {
                        val positionSize = if (currentY < startSize) abs(startSize - visibleWidth - currentY)
                        else abs(startSize + visibleWidth - currentY)
                        positionSize * 2 / mainSize
                    }
                }.let { if (it > 1) 1f else it }
                drawColorCircle(canvas, paint, color, mainSize * alpha, startX, currentY)
            }
        }
    }

    /**
     * 绘制子颜色列表
     */
    private fun drawTopColor(canvas: Canvas, paint: Paint, index: Int) {
        val isPortrait = isPortrait()
        // Indexes directly, so index must be valid; onDraw passes mSelectIndex.
        val list = mMultiplicityColor[index]
        val mainSize = (min(width, height) / 2).toFloat()
        // minSize here equals mainSize in the other methods, so shades are the same size as main
        // circles.
        val minSize = mainSize - mPadding * 3
        if (isPortrait) {
            val startX = width / 2F - minSize / 2 - minSize * 3 - mPadding * NORMAL_CHILD_INDEX
            val startY = height / 2F - mPadding / 2 - minSize / 2
            list.forEachIndexed { i, color ->
                val currentX = startX + minSize * i + minSize / 2 + mPadding * i
                drawColorCircle(canvas, paint, color, minSize, currentX, startY)
            }
        } else {
            val startY = height / 2F + minSize / 2 + minSize * 3 + mPadding * NORMAL_CHILD_INDEX
            val startX = width / 2F - mPadding / 2 - minSize / 2
            list.forEachIndexed { i, color ->
                val currentY = startY - minSize * i - minSize / 2 - mPadding * i
                drawColorCircle(canvas, paint, color, minSize, startX, currentY)
            }
        }
    }

    /**
     * Selects whatever main item sits in the center slot. A -1 means the center falls in a gap and
     * keeps the current selection. It runs on every drag step and animation frame, so the listener
     * fires as items pass through the center.
     */
    private fun fixMainColor() {
        val index = getMainColor(mDistance)
        if (index == -1 || index == mSelectIndex) return
        mSelectIndex = index
        mChildSelectIndex = NORMAL_CHILD_INDEX
        callback()
    }

    /**
     * Restores a selection with a jump rather than an animation. Once the view has a size,
     * fixMainColor finds normalIndex centered and makes no listener call.
     */
    fun fixState(normalIndex: Int = 0, normalChildIndex: Int = NORMAL_CHILD_INDEX) {
        mSelectIndex = normalIndex
        mChildSelectIndex = normalChildIndex
        scrollToPosition(normalIndex, false)
        reDraw()
    }

    /**
     * Builds seven shades with the base color at index 3. The first three lower saturation and
     * raise value; the last three add 0.1, 0.2 and 0.3 to saturation and take the same from value,
     * keeping the hue.
     */
    private fun getColorMulList(color: Int): List<Int> {
        if (color == Color.BLACK) return mBlackColorMulList
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        val colorMulList: MutableList<Int> = ArrayList()
        colorMulList.add(Color.HSVToColor(floatArrayOf(hsv[0], hsv[1] - 0.3f, hsv[2] + 0.3f)))
        colorMulList.add(Color.HSVToColor(floatArrayOf(hsv[0], hsv[1] - 0.4f, hsv[2] + 0.2f)))
        colorMulList.add(Color.HSVToColor(floatArrayOf(hsv[0], hsv[1] - 0.2f, hsv[2] + 0.1f)))
        colorMulList.add(color)
        colorMulList.add(Color.HSVToColor(floatArrayOf(hsv[0], hsv[1] + 0.1f, hsv[2] - 0.1f)))
        colorMulList.add(Color.HSVToColor(floatArrayOf(hsv[0], hsv[1] + 0.2f, hsv[2] - 0.2f)))
        colorMulList.add(Color.HSVToColor(floatArrayOf(hsv[0], hsv[1] + 0.3f, hsv[2] - 0.3f)))
        return colorMulList
    }

    /**
     * Returns the item whose center, at the given offset, falls inside a mainSize box at the
     * center slot, or -1. Items are mainSize + mPadding apart, so with 188 and 4, distance 96 puts
     * item 0 at 96 px left and item 1 at 96 px right of center, both outside the 94 half-width.
     */
    private fun getMainColor(distance: Float): Int {
        val isPortrait = isPortrait()
        val mainSize = min(width, height) / 2 - mPadding * 3
        var result = -1
        if (isPortrait) {
            val startX = width / 2F - mainSize / 2
            // The slot lies on the main row, which is the center line in single mode.
            val startY = if (isSingle) height / 2F else height / 2F + mPadding / 2 + mainSize / 2
            val rectF = RectF(width / 2F - mainSize / 2F, startY - mainSize / 2F, width / 2F + mainSize / 2F, startY + mainSize / 2F)
            mColorList.toEach<Int> forEach@{ index, _ ->
                val currentX = startX + mainSize * index + mainSize / 2 + mPadding * index - distance
                if (rectF.contains(currentX, startY)) {
                    result = index
                    return@forEach true
                }
                return@forEach false
            }
        } else {
            val startY = height / 2F + mainSize / 2
            val startX = if (isSingle) width / 2F else width / 2F + mPadding / 2 + mainSize / 2
            val rectF = RectF(startX - mainSize / 2F, height / 2F - mainSize / 2F, startX + mainSize / 2F, height / 2F + mainSize / 2F)
            mColorList.toEach<Int> forEach@{ index, _ ->
                val currentY = startY - mainSize * index - mainSize / 2 - mPadding * index + distance
                if (rectF.contains(startX, currentY)) {
                    result = index
                    return@forEach true
                }
                return@forEach false
            }
        }
        return result
    }

    /**
     * Offset that centers the last item: 5 colors with mainSize 188 and padding 4 give 4 * 192 =
     * 768.
     */
    private fun getMaxDistance(): Float {
        val mainSize = min(width, height) / 2 - mPadding * 3
        return mainSize * (mColorList.size - 1) + mPadding * (mColorList.size - 1)
    }

    /**
     * Signed distance from the view center to item index's center, in mDistance units. Both
     * branches reduce to index * (mainSize + mPadding) - distance, so adding the result to
     * distance centers that item.
     */
    private fun getPositionDistance(index: Int, distance: Float): Float {
        val isPortrait = isPortrait()
        val mainSize = min(width, height) / 2 - mPadding * 3
        return if (isPortrait) {
            val currentX = width / 2F - mainSize / 2 + mainSize * index + mainSize / 2 + mPadding * index - distance
            currentX - width / 2F
        } else {
            val currentY = height / 2F + mainSize / 2 - mainSize * index - mainSize / 2 - mPadding * index + distance
            -1 * (currentY - height / 2F)
        }
    }

    /**
     * Measured from the current offset.
     */
    private fun getPositionDistance(index: Int): Float {
        return getPositionDistance(index, mDistance)
    }

    /**
     * Distance from the center to the outermost whole slot that fits, plus half a circle. A
     * 1000x400 view with padding 4 gives mainSize 188, (500 - 94) / 192 = 2.11, truncated to 2, so
     * 2 * 192 + 94 = 478.
     */
    private fun getVisibleWidth(): Float {
        val startSize = (if (isPortrait()) width else height) / 2
        val mainSize = (min(width, height) / 2).toFloat()
        val minSize = mainSize - 3 * mPadding
        val oneWidth = minSize + mPadding
        // Avoids dividing by a zero-wide slot.
        if (oneWidth == 0f) return oneWidth
        return ((startSize - minSize / 2) / oneWidth).toInt() * oneWidth + minSize / 2
    }

    /**
     * True when the offset lies outside 0..getMaxDistance.
     */
    private fun isMoreThan(): Boolean {
        val maxDistance = getMaxDistance()
        if (mDistance < 0) return true
        return maxDistance != -1f && mDistance > maxDistance
    }

    /**
     * When true, both strips run horizontally, with main colors below center and shades above.
     * Otherwise they run vertically, with main colors right of center and shades to the left.
     */
    private fun isPortrait(): Boolean {
        return width >= height
    }

    private fun reDraw() {
        invalidate()
    }

    /**
     * Moves the offset by distance relative to where it is now. Each frame adds only the change
     * since the last frame, so moves made meanwhile are kept, and fixMainColor makes the selection
     * follow.
     */
    private fun scrollAnimation(distance: Float, time: Long = 0) {
        stopAnimation()
        mValueAnimator = ValueAnimator.ofFloat(0f, distance)
        mValueAnimator!!.apply {
            // The duration is |distance| / 75 * 100 ms, clamped to 120..300. For example, 192 px
            // gives 256 ms, and 50 px gives 66, raised to 120. A non-zero time overrides it.
            val ms = (abs(distance) / 75 * 100).toLong()
            //设置时间,最小120 - 最大 300
            this.duration = if (time != 0L) time else if (ms < 120) 120 else if (ms > 300) 300 else ms
            this.interpolator = DecelerateInterpolator()

            // Last animated value already added to mDistance.
            var value = 0f
            this.addUpdateListener {
                // Frames that arrive after a new touch began are ignored.
                if (mAllowAutoScroll) {
                    val fraction = it.animatedValue as Float
                    mDistance = mDistance + fraction - value
                    fixMainColor()
                    value = fraction
                    reDraw()
                }
            }
            this.start()
        }

    }

    /**
     * The step is relative to the current offset, so it centers the item whatever offset an
     * earlier list or size left behind.
     */
    private fun scrollToPosition(index: Int, animation: Boolean = false) {
        stopAnimation()
        val distance = getPositionDistance(index)
        if (animation && distance != 0f) {
            // Re-enables frames in case ACTION_DOWN cleared the gate.
            mAllowAutoScroll = true
            scrollAnimation(distance)
        } else {
            mDistance += distance
            fixMainColor()
            reDraw()
        }
    }

    /**
     * Listeners are removed before cancel so that no further frame changes mDistance.
     */
    private fun stopAnimation() {
        mValueAnimator?.let {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        mValueAnimator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until setColorList has supplied colors.
        if (mColorList.isEmpty()) return
        if (isSingle) {
            drawSingleList(canvas, mPaint)
            drawSingleFocusCircle(canvas, mPaint)
        } else {
            // The order matters: the pill and the focus dot come last so they sit on top of the
            // circles in the center slot.
            drawTopColor(canvas, mPaint, mSelectIndex)
            drawBottomColor(canvas, mPaint)
            drawRoundRect(canvas, mPaint)
            drawFocusCircle(canvas, mPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Positions depend on the view size, so the selected item is centered again.
        if (w > 0 && h > 0) scrollToPosition(mSelectIndex, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // A view that is not visible consumes no touches.
        if (visibility != VISIBLE) return false
        if (ev == null) return super.onTouchEvent(ev)
        // The detector sees each event first. On ACTION_UP, a tap or fling has therefore already
        // run and may have started an animation before the logic below.
        val result = mGestureDetector.onTouchEvent(ev)

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops any scroll and blocks late animator frames.
                stopAnimation()
                mAllowAutoScroll = false
                mDown = if (isPortrait()) ev.x else ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Dragging left in the horizontal layout, or down in the vertical one, increases
                // the offset, so the items follow the finger.
                val move = if (isPortrait()) mDown - ev.x else ev.y - mDown
                mDown = if (isPortrait()) ev.x else ev.y
                mDistance += move
                // Past either end only a fifth of the step applies; a 50 px drag beyond the end
                // moves 10 px.
                if (isMoreThan()) {
                    mDistance -= move
                    mDistance += move / 5f
                }
                fixMainColor()
                reDraw()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lets scroll animations run again.
                mAllowAutoScroll = true
                // result is true when the detector handled the UP as a single tap or a fling.
                // Those paths may start their own scroll, so the snap back runs unless one is running.
                if (!result || mValueAnimator == null) {
                    if (isMoreThan()) {
                        // Animates back to the nearer end in a fixed 380 ms: the target is 0 when
                        // below range and getMaxDistance when above.
                        scrollAnimation(if (mDistance < 0) -mDistance else getMaxDistance() - mDistance, 380)
                    } else {
                        // Settles the selected item exactly in the center.
                        scrollToPosition(mSelectIndex, true)
                    }
                }
            }

        }
        // View.onTouchEvent returns true here because init made the view clickable.
        return super.onTouchEvent(ev)
    }


    /**
     * Replaces both parallel lists and computes each color's shades. Callers must pass indices
     * valid for the new list. The jump lands on mSelectIndex, so fixMainColor changes nothing;
     * before layout, onSizeChanged aligns the offset instead.
     */
    fun setColorList(list: List<Int>, normalIndex: Int = 0, normalChildIndex: Int = NORMAL_CHILD_INDEX) {
        mChildSelectIndex = normalChildIndex
        mSelectIndex = normalIndex
        mColorList.clear()
        mMultiplicityColor.clear()
        for (color in list) {
            mColorList.add(color)
            mMultiplicityColor.add(getColorMulList(color))
        }
        if (width > 0 && height > 0) scrollToPosition(mSelectIndex, false)
        reDraw()
    }

    /**
     * Holds a single listener, replacing any earlier one.
     */
    fun setListener(listener: OnColorListListener) {
        mListener = listener
    }

    /**
     * Keeps mDistance and the selection. Both layouts space items identically along the scroll
     * axis, so the selected item stays centered.
     */
    fun setState(single: Boolean) {
        this.isSingle = single
        reDraw()
    }

    private inner class ColorGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true marks the tap as handled, which reaches onTouchEvent as result.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            clickUp(e)
            return true
        }

        override fun onFling(
            e1: MotionEvent?, e2: MotionEvent,
            velocityX: Float, velocityY: Float): Boolean {
            // Projects the fling as an eighth of its velocity in pixels, negated for horizontal
            // strips. A leftward fling at -2000 px/s adds 250 px to the offset.
            var distance =
                (if (isPortrait()) -1 else 1) * 250L * (if (isPortrait()) velocityX / 2 else velocityY / 2) / 1000
            val maxDistance = getMaxDistance()
            // Clamps the target into 0..getMaxDistance so the fling stops at an end.
            if (isPortrait()) {
                if (mDistance + distance > maxDistance) {
                    distance = maxDistance - mDistance
                } else if (mDistance + distance < 0f) {
                    distance = 0f - mDistance
                }
            } else {
                if (mDistance + distance > maxDistance) {
                    distance = maxDistance - mDistance
                } else if (mDistance + distance < 0f) {
                    distance = 0f - mDistance
                }
            }
            // A target that lands in a gap gives -1 and starts no animation, leaving ACTION_UP to
            // settle the position.
            val index = getMainColor(mDistance + distance)
            if (index != -1) scrollToPosition(index, true)
            return true
        }
    }

    companion object {
        /**
         * Index of the unmodified color in every shade list. It is also the count of circles and
         * paddings placed before that shade, which puts the shade at the view center.
         */
        private const val NORMAL_CHILD_INDEX = 3
    }
}
