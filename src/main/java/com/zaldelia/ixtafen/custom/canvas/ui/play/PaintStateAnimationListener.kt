/*
 * When the paint focus animation ends, sets the focus view to GONE if the draw paint was not
 * shown. The optional end callback then runs either way.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import android.view.animation.Animation

import com.zaldelia.utils.imp.AnimationListenerImp

class PaintStateAnimationListener(
    private val showDrawPaint: Boolean,
    private val flPaintFocus: View,
    private val end: (() -> Unit)?
) : AnimationListenerImp {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        if (!showDrawPaint) {
            flPaintFocus.visibility = View.GONE
        }
        end?.invoke()
    }
}
