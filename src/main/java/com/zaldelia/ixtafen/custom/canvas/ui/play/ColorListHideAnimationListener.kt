/*
 * Sets the given color list view to GONE once its hide animation ends, so it no longer takes space
 * in layout.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import android.view.animation.Animation

import com.zaldelia.utils.imp.AnimationListenerImp

class ColorListHideAnimationListener(private val colorListView: View) : AnimationListenerImp {
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        colorListView.visibility = View.GONE
    }
}
