/*
 * Runs an optional callback when an animation ends, after the base handler; a null callback does
 * nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

class EndCallbackAnimListener(private val end: (() -> Unit)?) : AnimationListenerImp {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        end?.invoke()
    }
}
