package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.utils.imp.AnimationListenerImp

class PaintTipAnimationListener(private val view: AppCompatTextView) : AnimationListenerImp {
    /**
     * The tip text is set to GONE when its animation ends. Start and repeat only call the
     * defaults.
     */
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
