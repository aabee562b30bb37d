package com.zaldelia.utils.event

import android.animation.ValueAnimator
import android.graphics.Matrix
import android.view.MotionEvent
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Pan and zoom of a view by touch, kept as a matrix in view pixels: a uniform scale, then a
 * translation. Two fingers pinch to zoom about their centre and drag to pan; one finger pans
 * only when its events are not intercepted (see setInterceptEvent). Every change is told to the
 * detector.
 *
 * The zoom stays within setScaleConfig. The pan keeps the scaled view rectangle over the view,
 * so at scale 1 there is nothing to pan. With damping on, a gesture may go past these limits
 * against a growing resistance and springs back into them when the fingers lift.
 */
class FullDispatchEvent(private val detector: FullEventDetector) {

    companion object {
        /**
         * A damped pan can go past its limit by at most this part of the view's width or height.
         */
        private const val DAMP_DISTANCE_RATE = 0.2f

        /**
         * Duration of the spring back into the limits, in ms.
         */
        private const val SPRING_BACK_TIME = 250L
    }

    private var mScale = 1f
    private var mTransX = 0f
    private var mTransY = 0f

    private var mMinScale = 1f
    private var mMaxScale = 1f
    private var mScaleFactor = 1f
    private var isDampDistance = false
    private var isDampScale = false

    private var mWidth = 0
    private var mHeight = 0

    private var isIntercept = false

    // Centre of the fingers and their mean distance from it, at the last event.
    private var mFocusX = 0f
    private var mFocusY = 0f
    private var mSpan = 0f

    private var mAnimator: ValueAnimator? = null

    /**
     * Whether a pan may go past its limits (damped) until the fingers lift.
     */
    fun setDampDistanceOffset(enable: Boolean) {
        isDampDistance = enable
    }

    /**
     * Whether a pinch may go past the zoom limits (damped) until the fingers lift.
     */
    fun setDampScaleOffset(enable: Boolean) {
        isDampScale = enable
    }

    /**
     * How far a damped pinch may go past the zoom limits: down to minScale * factor and up to
     * maxScale / factor. factor is in (0, 1]; 1 allows nothing past the limits.
     */
    fun setScaleFactory(factor: Float) {
        mScaleFactor = factor
    }

    fun setScaleConfig(minScale: Float, maxScale: Float) {
        mMinScale = minScale
        mMaxScale = maxScale
    }

    /**
     * Sets matrix to the current pan and zoom.
     */
    fun getMatrixValue(matrix: Matrix) {
        matrix.setScale(mScale, mScale)
        matrix.postTranslate(mTransX, mTransY)
    }

    /**
     * Replaces the current pan and zoom, stopping a spring back.
     */
    fun resetOffset(scale: Float, transY: Float, transX: Float) {
        mAnimator?.cancel()
        mAnimator = null
        mScale = scale
        mTransX = transX
        mTransY = transY
    }

    /**
     * The view's bounds. When its size changes, a pan now past the limits is brought back into
     * them and told to the detector.
     */
    fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        if (width == mWidth && height == mHeight) {
            return
        }
        mWidth = width
        mHeight = height
        val transX = fixTrans(mTransX, mScale, mWidth)
        val transY = fixTrans(mTransY, mScale, mHeight)
        if (transX != mTransX || transY != mTransY) {
            val distanceX = transX - mTransX
            val distanceY = transY - mTransY
            mTransX = transX
            mTransY = transY
            detector.onScaleAndMove(mScale, distanceX, distanceY)
        }
    }

    /**
     * Whether the event next given to onTouch was taken by the view (a one-finger draw): it then
     * only updates the finger positions and moves nothing.
     */
    fun setInterceptEvent(intercept: Boolean) {
        isIntercept = intercept
    }

    fun onTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // A new finger finishes a spring back at once.
                mAnimator?.end()
                readFingers(event, -1)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                readFingers(event, event.actionIndex)
                if (event.pointerCount - 1 < 2) {
                    springBack()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val lastFocusX = mFocusX
                val lastFocusY = mFocusY
                val lastSpan = mSpan
                readFingers(event, -1)
                if (isIntercept) {
                    return
                }
                val oldTransX = mTransX
                val oldTransY = mTransY
                if (event.pointerCount > 1) {
                    if (lastSpan > 0f && mSpan > 0f) {
                        scaleBy(mSpan / lastSpan, mFocusX, mFocusY)
                    }
                    moveBy(mFocusX - lastFocusX, mFocusY - lastFocusY)
                    detector.onScaleAndMove(mScale, mTransX - oldTransX, mTransY - oldTransY)
                } else {
                    moveBy(mFocusX - lastFocusX, mFocusY - lastFocusY)
                    detector.onSingleMove(mScale, mTransX - oldTransX, mTransY - oldTransY)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> springBack()
        }
    }

    /**
     * Reads the centre and span of the fingers, leaving out the one at skipIndex (one lifting).
     */
    private fun readFingers(event: MotionEvent, skipIndex: Int) {
        var sumX = 0f
        var sumY = 0f
        var count = 0
        for (i in 0 until event.pointerCount) {
            if (i == skipIndex) continue
            sumX += event.getX(i)
            sumY += event.getY(i)
            count++
        }
        if (count == 0) {
            return
        }
        mFocusX = sumX / count
        mFocusY = sumY / count
        var distance = 0f
        for (i in 0 until event.pointerCount) {
            if (i == skipIndex) continue
            distance += hypot(event.getX(i) - mFocusX, event.getY(i) - mFocusY)
        }
        mSpan = if (count > 1) distance / count else 0f
    }

    /**
     * Zooms by factor about (pivotX, pivotY).
     */
    private fun scaleBy(factor: Float, pivotX: Float, pivotY: Float) {
        var target: Float
        if (isDampScale) {
            // Past a limit, zooming further out of range is slowed the more the further past it
            // is, and stops at the limit divided (or multiplied) by the scale factor.
            val room = ln(1f / mScaleFactor)
            target = mScale * factor
            if (factor > 1f && mScale > mMaxScale) {
                val past = if (room > 0f) min(ln(mScale / mMaxScale) / room, 1f) else 1f
                target = mScale * factor.pow(1f - past)
            } else if (factor < 1f && mScale < mMinScale) {
                val past = if (room > 0f) min(ln(mMinScale / mScale) / room, 1f) else 1f
                target = mScale * factor.pow(1f - past)
            }
            target = max(mMinScale * mScaleFactor, min(target, mMaxScale / mScaleFactor))
        } else {
            target = max(mMinScale, min(mScale * factor, mMaxScale))
        }
        val k = target / mScale
        mTransX = pivotX - k * (pivotX - mTransX)
        mTransY = pivotY - k * (pivotY - mTransY)
        mScale = target
    }

    private fun moveBy(distanceX: Float, distanceY: Float) {
        mTransX = moveAxis(mTransX, distanceX, mWidth)
        mTransY = moveAxis(mTransY, distanceY, mHeight)
    }

    private fun moveAxis(trans: Float, distance: Float, size: Int): Float {
        val low = min(0f, size - size * mScale)
        val high = max(0f, size - size * mScale)
        val maxOver = size * DAMP_DISTANCE_RATE
        if (!isDampDistance || maxOver <= 0f) {
            return max(low, min(trans + distance, high))
        }
        // Past a limit, a move further out is slowed the more the further past it is.
        var target = trans + distance
        if (distance < 0f && trans < low) {
            target = trans + distance * max(0f, 1f - (low - trans) / maxOver)
        } else if (distance > 0f && trans > high) {
            target = trans + distance * max(0f, 1f - (trans - high) / maxOver)
        }
        return max(low - maxOver, min(target, high + maxOver))
    }

    /**
     * The translation brought into its limits for scale and size.
     */
    private fun fixTrans(trans: Float, scale: Float, size: Int): Float {
        val low = min(0f, size - size * scale)
        val high = max(0f, size - size * scale)
        return max(low, min(trans, high))
    }

    /**
     * Animates a zoom or pan past the limits back into them, the zoom about the last finger
     * centre.
     */
    private fun springBack() {
        mAnimator?.cancel()
        mAnimator = null
        val startScale = mScale
        val startX = mTransX
        val startY = mTransY
        val endScale = max(mMinScale, min(mScale, mMaxScale))
        val k = endScale / mScale
        val endX = fixTrans(mFocusX - k * (mFocusX - mTransX), endScale, mWidth)
        val endY = fixTrans(mFocusY - k * (mFocusY - mTransY), endScale, mHeight)
        if (endScale == startScale && endX == startX && endY == startY) {
            return
        }
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = SPRING_BACK_TIME
        animator.addUpdateListener {
            val fraction = it.animatedValue as Float
            val oldX = mTransX
            val oldY = mTransY
            mScale = startScale + (endScale - startScale) * fraction
            mTransX = startX + (endX - startX) * fraction
            mTransY = startY + (endY - startY) * fraction
            detector.onScaleAndMove(mScale, mTransX - oldX, mTransY - oldY)
        }
        mAnimator = animator
        animator.start()
    }
}
