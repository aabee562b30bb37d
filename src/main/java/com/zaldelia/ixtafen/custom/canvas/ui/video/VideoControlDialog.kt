/*
 * Bottom-sheet dialog offering report, unblock or delete actions for a work, chosen by a TYPE_
 * value from VideoControl. show() sets which rows are visible and starts the enter animation.
 * Every close path goes through dismiss(), which plays the exit animation and dismisses the dialog
 * only when the panel's exit animation ends. Action clicks and closes are ignored while the panel
 * is animating.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoControl.OnVideoControlListener
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoControl.TYPE_DELETE
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoControl.TYPE_REPORT
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoControl.TYPE_UNBLOCK
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp

internal class VideoControlDialog constructor(context: Context, private val type: Int, mListener: OnVideoControlListener) : BaseDialog(context, R.layout.dialog_video_control) {
    private val listener: OnVideoControlListener = mListener

    override fun onInitView() {
        super.onInitView()
        // Consumes taps on the panel itself so they do nothing, while taps on the background or
        // the close icon dismiss.
        findViewById<View>(R.id.ll_root).setOnClickListener { }
        findViewById<View>(R.id.view_bg).setOnClickListener { dismiss() }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.ll_report).setOnClickListener {
            // Ignored while the panel is entering or leaving. Otherwise the listener is called
            // first, then the exit animation starts.
            if (findViewById<View>(R.id.ll_root).animationRunning()) return@setOnClickListener
            listener.onReportWork()
            dismiss()
        }
        findViewById<View>(R.id.ll_unblock).setOnClickListener {
            if (findViewById<View>(R.id.ll_root).animationRunning()) return@setOnClickListener
            listener.onUnblock()
            dismiss()
        }
        findViewById<View>(R.id.ll_delete).setOnClickListener {
            if (findViewById<View>(R.id.ll_root).animationRunning()) return@setOnClickListener
            listener.onDeleteWork()
            dismiss()
        }
    }

    override fun show() {
        // The window is adjusted before super.show() so the dialog appears with the fixed window
        // settings.
        WindowUtil.fixWindow(window!!, isBackText = false)
        super.show()
        // Rows per type: TYPE_REPORT shows report and unblock, TYPE_UNBLOCK shows only unblock,
        // and TYPE_DELETE shows only delete.
        findViewById<View>(R.id.ll_report).visibility = if (type == TYPE_REPORT) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_unblock).visibility = if (type == TYPE_REPORT || type == TYPE_UNBLOCK) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_delete).visibility = if (type == TYPE_DELETE) View.VISIBLE else View.GONE
        startAnimation(true)
    }

    override fun dismiss() {
        // The real dismiss runs only in the exit callback. If the panel is still animating,
        // startAnimation returns early and this call does nothing.
        startAnimation(false) { super@VideoControlDialog.dismiss() }
    }

    private fun startAnimation(enter: Boolean, endCallback: (() -> Unit)? = null) {
        if (enter) {
            findViewById<View>(R.id.fl).apply {
                // The container stays invisible until the posted block runs, which makes it
                // visible and assigns the background, panel and mask animations together.
                visibility = View.INVISIBLE
                post {
                    visibility = View.VISIBLE
                    val bgAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                    this@VideoControlDialog.findViewById<View>(R.id.view_bg).animation = bgAnim
                    val enterAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom).apply {
                        interpolator = springInterpolator
                        duration = AnimationConstant.ANIMATION_DURATION
                    }
                    this@VideoControlDialog.findViewById<View>(R.id.ll_root).animation = enterAnim
                    val enterAnimMask = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom).apply {
                        // The mask uses a fixed 150 ms without the spring interpolator, so it
                        // settles before the panel.
                        duration = 150
                    }
                    this@VideoControlDialog.findViewById<View>(R.id.view_mask).animation = enterAnimMask
                }
            }
        } else {
            // This guard is what makes dismiss() a no-op during the enter or exit animation; a
            // later call is needed to close.
            if (findViewById<View>(R.id.ll_root).animationRunning()) return
            findViewById<View>(R.id.view_bg).also {
                val alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim).apply {
                    duration = AnimationConstant.ANIMATION_DURATION
                }
                it.startAnimation(alphaAnim)
            }
            findViewById<View>(R.id.ll_root).also {
                val exitAnim = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                    interpolator = springInterpolator
                    duration = AnimationConstant.ANIMATION_DURATION
                    setAnimationListener(object : AnimationListenerImp {
                        override fun onAnimationEnd(animation: Animation?) {
                            super.onAnimationEnd(animation)
                            // Only the panel's exit end closes the dialog; the background and mask
                            // animations are not waited on.
                            endCallback?.invoke()
                        }
                    })
                }
                it.startAnimation(exitAnim)
            }
            findViewById<View>(R.id.view_mask).also {
                val exitAnim = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                    duration = 150
                    setAnimationListener(object : AnimationListenerImp {
                        override fun onAnimationEnd(animation: Animation?) {
                            super.onAnimationEnd(animation)
                            // The mask is hidden when its exit ends so it does not reappear at its
                            // resting position.
                            findViewById<View>(R.id.view_mask).visibility = View.GONE
                        }
                    })
                }
                // Assigned through the animation property rather than startAnimation, unlike the
                // two views above.
                it.animation = exitAnim
            }
        }
    }
}
