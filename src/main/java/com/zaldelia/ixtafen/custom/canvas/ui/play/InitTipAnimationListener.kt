/*
 * Once the animation ends, sets isInitShowTipResult to true, then calls showPaintTip and then
 * showInkTip on the activity.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.animation.Animation

import com.zaldelia.utils.imp.AnimationListenerImp

class InitTipAnimationListener(private val activity: CanvasActivity) : AnimationListenerImp {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        activity.mCanvasConfigState.isInitShowTipResult = true
        activity.showPaintTip()
        activity.showInkTip()
    }
}
