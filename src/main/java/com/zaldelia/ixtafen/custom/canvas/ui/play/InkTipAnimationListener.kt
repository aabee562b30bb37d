/*
 * Animation listener that sets its view to GONE when the animation ends, so the tip no longer
 * takes layout space. The start and repeat overrides only forward to the AnimationListenerImp
 * defaults.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

class InkTipAnimationListener(private val view: View) : AnimationListenerImp {

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
        super.onAnimationRepeat(animation)
    }

    override fun onAnimationStart(animation: Animation?) {
        super.onAnimationStart(animation)
    }
}
