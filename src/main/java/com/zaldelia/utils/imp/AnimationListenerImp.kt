/*
 * Being an interface with default bodies, it lets a class that already extends something else
 * override only the callbacks it needs.
 */
package com.zaldelia.utils.imp

import android.view.animation.Animation

/**
 * Animation.AnimationListener whose callbacks do nothing unless overridden.
 */
interface AnimationListenerImp : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
