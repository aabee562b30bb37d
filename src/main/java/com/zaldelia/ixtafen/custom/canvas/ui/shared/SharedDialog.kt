/*
 * Tablet dialog host for the shared view, with spring-animated entry and exit. show adjusts the
 * window, makes it focusable for input, builds the SharedViewControl and starts the entry
 * animation. Background taps, close and successful results all go through dismiss. dismiss runs
 * the exit animation first and only calls the real dismiss and destroys the control when that
 * animation ends.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.shared

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp

class SharedDialog(context: Context, private val key: String, private val type: SharedType) : BaseDialog(context, R.layout.dialog_shared), SharedViewControl.SharedViewListener {

    private var mSharedViewControl: SharedViewControl? = null

    /**
     * When isShow is true, the entry animations are set on the next frame; when false, the exit
     * animations play and end is called once the content animation finishes.
     */
    private fun startAnimation(isShow: Boolean, end: (()->Unit)? = null) {
        if (isShow) {
            val flView = findViewById<View>(R.id.fl)
            // The content stays invisible until the posted block runs, where it is made visible
            // and given its entry animations.
            flView.visibility = View.INVISIBLE
            flView.post {
                flView.visibility = View.VISIBLE
                val viewBg = findViewById<View>(R.id.view_bg)
                val alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                // The animations are assigned to the views rather than started directly, so they
                // run when the now-visible views next draw.
                viewBg.animation = alphaAnim
                val enterAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                enterAnim.interpolator = springInterpolator
                enterAnim.duration = AnimationConstant.ANIMATION_DURATION
                val viewRoot = findViewById<View>(R.id.include_root)
                viewRoot.animation = enterAnim
            }
        } else {
            val viewRoot = findViewById<View>(R.id.include_root)
            // While the content is still animating, for example during entry or an earlier exit,
            // the request is dropped and end is never called, so that dismiss does nothing.
            if (viewRoot.animationRunning()) {
                return
            }
            val viewBg = findViewById<View>(R.id.view_bg)
            val alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            // Only the exit alpha gets an explicit duration; the entry alpha keeps the duration
            // from its resource.
            alphaAnim.duration = AnimationConstant.ANIMATION_DURATION
            viewBg.startAnimation(alphaAnim)
            val exitAnim = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            exitAnim.interpolator = springInterpolator
            exitAnim.duration = AnimationConstant.ANIMATION_DURATION
            exitAnim.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    end?.invoke()
                }
            })
            viewRoot.startAnimation(exitAnim)
        }
    }

    override fun dismiss() {
        // super.dismiss and destroy are deferred to the exit animation's end, so the dialog stays
        // on screen until the slide-out completes.
        startAnimation(false) {
            super.dismiss()
            mSharedViewControl?.destroy()
        }
    }

    override fun onClickClose() {
        dismiss()
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.view_bg).setOnClickListener {
            dismiss()
        }
        // Consume clicks on the content so they don't reach the background
        findViewById<View>(R.id.include_root).setOnClickListener {
        }
    }

    override fun onSharedResult(result: Boolean) {
        if (result) {
            dismiss()
        }
    }

    override fun show() {
        WindowUtil.fixWindow(window!!, isFull = false)
        super.show()
        // The window is adjusted before it is shown and the focus flags are cleared after, so
        // fields in the shared view can receive keyboard input.
        window?.run {
            clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
        // A new control is built on each show; true marks the dialog host.
        mSharedViewControl = SharedViewControl(mContext, window!!.decorView, true, key, type, this)
        startAnimation(true)
    }

}
