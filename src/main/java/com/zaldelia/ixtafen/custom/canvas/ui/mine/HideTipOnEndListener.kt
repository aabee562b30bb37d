/*
 * Sets the given view to GONE when its animation ends; showCreateTip uses it to finish the tip's
 * shrink-out.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

class HideTipOnEndListener(val view: View) : AnimationListenerImp {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        view.visibility = View.GONE
    }
}
