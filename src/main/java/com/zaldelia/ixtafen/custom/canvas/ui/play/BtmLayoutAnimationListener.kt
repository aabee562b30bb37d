/*
 * Once the bottom layout's animation ends, sets the activity's bottom layout to GONE for a hide,
 * then runs the optional end callback.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import android.view.animation.Animation

import com.zaldelia.utils.imp.AnimationListenerImp

class BtmLayoutAnimationListener(private val isShow: Boolean, private val activity: CanvasActivity, private val end: (() -> Unit)?) : AnimationListenerImp {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        // A show leaves the layout's visibility untouched.
        if (!isShow) {
            activity.mBtmLayout?.visibility = View.GONE
        }
        end?.invoke()
    }
}
