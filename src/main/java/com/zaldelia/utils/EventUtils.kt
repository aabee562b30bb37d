package com.zaldelia.utils

import android.graphics.Rect
import android.view.View

object EventUtils {

    /**
     * Whether (x, y), in window coordinates, falls on the shown view.
     */
    fun isViewAction(view: View?, x: Float, y: Float): Boolean {
        if (view == null || !view.isShown) {
            return false
        }
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val rect = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        return rect.contains(x.toInt(), y.toInt())
    }
}
