/*
 * Sets the paint selection view to GONE when its hide animation finishes, after the base
 * listener's end handling.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import android.view.animation.Animation

import com.zaldelia.utils.imp.AnimationListenerImp

class PaintSelectHideAnimationListener(private val llPaintSelect: View) : AnimationListenerImp {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        llPaintSelect.visibility = View.GONE
    }
}
