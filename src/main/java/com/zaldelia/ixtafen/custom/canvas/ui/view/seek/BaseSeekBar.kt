/*
 * Abstract touch base for sliders. It records whether a pointer is down and passes every touch
 * coordinate to onTouchChange. While pressed, it stops the parent from intercepting, and
 * subclasses can read the pressed state through isDown().
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.seek

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

abstract class BaseSeekBar(
    context: Context?,
    attrs: AttributeSet?
) : View(context, attrs) {

    private var isDown = false

    /**
     * An empty click listener makes the view clickable, so super.onTouchEvent claims ACTION_DOWN
     * and the later MOVE and UP events keep arriving.
     */
    init {
        this.setOnClickListener {
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (visibility == INVISIBLE) {
            return super.onTouchEvent(event)
        }
        if (event == null) {
            return super.onTouchEvent(event)
        }
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isDown = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDown = false
            }
        }
        // Runs for every action, including UP and CANCEL, after isDown has been updated, so
        // isDown() is false on the final event.
        onTouchChange(event.x, event.y)
        // While a finger is down, the parent may not intercept the drag (for example, to scroll).
        // This is released on UP or CANCEL.
        this.parent.requestDisallowInterceptTouchEvent(isDown)
        return super.onTouchEvent(event)
    }

    abstract fun onTouchChange(x: Float, y: Float)

    open fun destroy() {

    }

    fun isDown() = isDown

}
