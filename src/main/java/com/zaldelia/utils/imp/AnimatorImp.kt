/*
 * A subclass or object expression overrides only the callbacks it needs; unlike
 * AnimationListenerImp, using it takes up the single superclass.
 */
package com.zaldelia.utils.imp

import android.animation.Animator

/**
 * Animator.AnimatorListener whose callbacks do nothing unless overridden.
 */
open class AnimatorImp : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
