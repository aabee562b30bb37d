/*
 * Holds one shared animation duration constant, 600 as a Long.
 */
package com.zaldelia.ixtafen.custom.canvas.interpolator

object AnimationConstant{

    const val ANIMATION_DURATION = 600L
}
