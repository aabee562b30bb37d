package com.zaldelia.utils.event

/**
 * Told by FullDispatchEvent of every change of its pan and zoom. scale is the zoom after the
 * change, distanceX and distanceY the pan of the change in view pixels.
 * @return whether the change was handled
 */
open class FullEventDetector {

    /**
     * A one-finger drag that was not taken by the view.
     */
    open fun onSingleMove(scale: Float, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    /**
     * A pinch or two-finger drag, or a step of the spring back into the limits.
     */
    open fun onScaleAndMove(scale: Float, distanceX: Float, distanceY: Float): Boolean {
        return true
    }
}
