/*
 * Shows reply details for one message key in a centered dialog whose panel springs up from the
 * bottom over a fading background. show() sizes and styles the panel, builds a ReplyDetailsControl
 * over the window's decor view, wires the background tap and then plays the enter animation. Every
 * close path, whether a background tap or the control's onClose callback, goes through dismiss().
 * dismiss() runs the exit animation first and only dismisses the dialog and destroys the control
 * once that animation ends.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg.reply

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp

class ReplyDetailsDialog(context: Context,
    private val mMsgKey: String
): BaseDialog(context, R.layout.dialog_reply_details), ReplyDetailsControl.OnControlListener {
    /**
     * Null until show() builds it; the end callback of dismiss() destroys it.
     */
    private var mControl: ReplyDetailsControl? = null

    /**
     * Plays the enter animation when isShow is true and the exit animation otherwise; end is used
     * only on the exit path, where the panel's animation listener calls it and the background's
     * animation does not.
     */
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            val flRoot = findViewById<View>(R.id.fl)
            // The root stays hidden until the posted block runs after layout, so the panel does
            // not flash at its final position before the enter animation is attached.
            flRoot.visibility = View.INVISIBLE
            flRoot.post {
                flRoot.visibility = View.VISIBLE
                findViewById<View>(R.id.view_bg).setAnimation(
                    AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                )
                findViewById<View>(R.id.include_root).setAnimation(
                    AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom).also {
                        it.interpolator = springInterpolator
                        it.duration = AnimationConstant.ANIMATION_DURATION
                    }
                )
            }
        } else {
            val containerView = findViewById<View>(R.id.include_root)
            // If the panel is still animating, for example a second tap during the exit or a tap
            // during the enter, the call returns without starting an exit or scheduling end, so
            // that dismiss request has no effect.
            if (containerView.animationRunning()) return

            findViewById<View>(R.id.view_bg)
                .startAnimation(
                    AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim).also {
                        it.duration = AnimationConstant.ANIMATION_DURATION
                    }
                )
            containerView.startAnimation(
                AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).also {
                    it.interpolator = springInterpolator
                    it.duration = AnimationConstant.ANIMATION_DURATION
                    it.setAnimationListener(object: AnimationListenerImp {
                        override fun onAnimationEnd(p0: Animation?) {
                            end?.invoke()
                        }
                    })
                }
            )
        }
    }

    override fun dismiss() {
        // super.dismiss and destroy wait for the exit animation, so the panel stays on screen
        // while it slides out.
        startAnimation(false) {
            super.dismiss()
            mControl?.destroy()
        }
    }

    override fun onClose() {
        dismiss()
    }

    override fun show() {
        // The window is adjusted before super.show so the settings are in place when it first
        // appears.
        WindowUtil.fixWindow(window!!, isHideNavigation = false)
        super.show()

        // Clearing both flags lets the dialog window take focus and interact with the input
        // method.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager
            .LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // size[0] becomes the width and size[1] the height; the !! throws if the helper returns
        // null.
        val size = ViewUtil.getPadCenterDialogWidthAndHeight(true)!!
        findViewById<View>(R.id.include_root).apply {
            setBackgroundResource(R.drawable.bg_radius_12_white)
            layoutParams.also {
                it.width = size[0]
                it.height = size[1]
            }.also { layoutParams = it }
        }

        findViewById<View>(R.id.iv_break).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_close).visibility = View.GONE

        // Built after super.show so the decor view already holds the inflated layout; this dialog
        // receives the control's callbacks.
        mControl = ReplyDetailsControl(
            mContext as Activity,
            window!!.decorView,
            mMsgKey,
            this
        )
        findViewById<View>(R.id.view_bg).setOnClickListener {
            dismiss()
        }
        // Swallow clicks on the content so they don't reach the background
        findViewById<View>(R.id.include_root).setOnClickListener {

        }
        startAnimation(true)
    }
}
