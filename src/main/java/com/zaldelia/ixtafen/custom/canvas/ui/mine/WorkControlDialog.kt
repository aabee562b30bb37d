/*
 * A bottom-sheet dialog offers four actions on a work (post, share, download, delete) and forwards
 * each tap to an OnWorkControlListener. show() prepares the window, shows the dialog, then runs
 * the enter animation. dismiss() is overridden to play the exit animation first, and the base
 * dismiss runs only from the panel's animation-end callback. While ll_root is still animating,
 * both item taps and exit requests are dropped, so a tap during the 600 ms slide-in does nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp

/**
 * 作品管理弹窗
 */
class WorkControlDialog(context: Context, private val mListener: OnWorkControlListener) :
    BaseDialog(context, R.layout.dialog_work_control) {

    /**
     * Every callback has an empty default body, so an implementer overrides only the actions it
     * handles.
     */
    interface OnWorkControlListener {
        fun onWorkPost() {}

        fun onWorkShare() {}

        fun onWorkDownload() {}

        fun onWorkDelete() {}
    }

    /**
     * Each item click notifies the listener before dismiss(), so the callback runs while the
     * dialog is still showing and its exit animation has not started yet. A tap while the panel
     * still animates is ignored, as its dismiss() would be.
     */
    override fun onInitView() {
        super.onInitView()
        findViewById<View>(R.id.view_bg).setOnClickListener { dismiss() }
        // A click listener makes the panel clickable, so taps on its empty areas are consumed here
        // and do nothing.
        findViewById<View>(R.id.ll_root).setOnClickListener { }
        findViewById<View>(R.id.ll_post).setOnClickListener {
            if (findViewById<View>(R.id.ll_root).animationRunning()) return@setOnClickListener
            mListener.onWorkPost()
            dismiss()
        }
        findViewById<View>(R.id.ll_share).setOnClickListener {
            if (findViewById<View>(R.id.ll_root).animationRunning()) return@setOnClickListener
            mListener.onWorkShare()
            dismiss()
        }
        findViewById<View>(R.id.ll_download).setOnClickListener {
            if (findViewById<View>(R.id.ll_root).animationRunning()) return@setOnClickListener
            mListener.onWorkDownload()
            dismiss()
        }
        findViewById<View>(R.id.ll_delete).setOnClickListener {
            if (findViewById<View>(R.id.ll_root).animationRunning()) return@setOnClickListener
            mListener.onWorkDelete()
            dismiss()
        }
    }

    /**
     * With isShow true it plays the enter set. With false it plays the exit set, and end runs once
     * the panel's exit animation finishes.
     */
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            val flView = findViewById<View>(R.id.fl)
            // The container stays hidden until the posted block runs, so the animations are
            // attached after layout and the panel is not drawn at its resting place first.
            flView.visibility = View.INVISIBLE
            flView.post {
                flView.visibility = View.VISIBLE
                findViewById<View>(R.id.view_bg).run {
                    // Setting the animation property starts it on the view's next draw, because a
                    // loaded animation starts on its first frame.
                    animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                }
                findViewById<View>(R.id.ll_root).run {
                    animation =
                        AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom).apply {
                            interpolator =
                                springInterpolator
                            // The panel springs in over 600 ms, while the mask below runs over 150
                            // ms and settles well before it.
                            duration =
                                600
                        }
                }
                findViewById<View>(R.id.view_mask).run {
                    animation =
                        AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom).apply {
                            duration =
                                150
                        }
                }
            }
        } else {
            val contentView = findViewById<View>(R.id.ll_root)
            // Returning here skips end, so super.dismiss() is not reached. A dismiss during the
            // enter slide or a repeated dismiss during the exit is dropped.
            if (contentView.animationRunning()) return
            findViewById<View>(R.id.view_bg).run {
                val bgAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
                // The background fade uses the same duration as the panel exit, so both finish
                // together.
                bgAnimation.duration = AnimationConstant.ANIMATION_DURATION
                startAnimation(bgAnimation)
            }
            AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                interpolator = springInterpolator
                duration = AnimationConstant.ANIMATION_DURATION
                setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        // This is the only path that reaches the base dismiss.
                        end?.invoke()
                    }
                })
                contentView.startAnimation(this)
            }
            AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                duration = 150
                setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        // The mask is set to GONE after it slides out, so it is not left drawn at
                        // its start position.
                        findViewById<View>(R.id.view_mask).visibility = View.GONE
                    }
                })
                findViewById<View>(R.id.view_mask).animation = this
            }
        }
    }

    override fun show() {
        // The window must be non-null here, and its setup runs before super.show().
        WindowUtil.fixWindow(window!!, isFull = false)
        super.show()
        // The animation starts after super.show(), once the dialog's views are attached.
        startAnimation(true)
    }

    override fun dismiss() {
        // The real dismiss is deferred until the exit animation ends.
        startAnimation(false) {
            super.dismiss()
        }
    }

}
