/*
 * On animation end, sets the view to GONE and then runs the optional callback, so the callback
 * already sees the view hidden; fixCreateState uses it for the create button's exit.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

class HideViewOnEndListener(val view: View, private val end: (() -> Unit)?) : AnimationListenerImp {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        view.visibility = View.GONE
        end?.invoke()
    }
}
