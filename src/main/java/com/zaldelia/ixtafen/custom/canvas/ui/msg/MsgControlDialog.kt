/*
 * Shows the message action sheet as a dialog that slides in and out. show adjusts the window,
 * shows the dialog, leaves reply and report visible only for comment and reply messages, then
 * posts the enter animation. dismiss never closes at once: it plays the exit animation and calls
 * the base dismiss from its end callback. The action rows, the background and the close icon all
 * call dismiss, so they all leave through the same animated path.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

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

internal class MsgControlDialog(
        context: Context,
        private val msgType: String,
        private val mListener: MsgControl.OnMsgControlListener
) : BaseDialog(context, R.layout.dialog_msg_control) {

    override fun onInitView() {
        super.onInitView()
        findViewById<View>(R.id.ll_root).setOnClickListener(this::onRootClicked)
        findViewById<View>(R.id.view_bg).setOnClickListener(::onBackgroundClicked)
        findViewById<View>(R.id.iv_close).setOnClickListener(::onCloseClicked)
        findViewById<View>(R.id.ll_hide_this).setOnClickListener(::onHideClicked)
        findViewById<View>(R.id.ll_reply).setOnClickListener(::onReplyClicked)
        findViewById<View>(R.id.ll_report).setOnClickListener(::onReportClicked)
    }

    override fun show() {
        // The window is adjusted before super.show so the change is in place when the dialog first
        // appears.
        WindowUtil.fixWindow(window!!)
        super.show()
        // Any other msgType leaves only hide and close.
        val isReply = msgType == "user_reply" || msgType == "user_comment"
        findViewById<View>(R.id.ll_reply).visibility = if (isReply) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_report).visibility = if (isReply) View.VISIBLE else View.GONE
        startAnimation(true)
    }

    override fun dismiss() {
        // If startAnimation returns early because animationRunning reports the panel busy, the
        // callback never runs and the dialog stays open.
        startAnimation(false) { dismissFromAnimation() }
    }

    private fun startAnimation(isEnter: Boolean, endCallback: (() -> Unit)? = null) {
        if (isEnter) {
            val root = findViewById<View>(R.id.fl)
            // The frame is hidden and the enter animation posted for after layout, so the panel
            // does not show in its final spot before sliding in.
            root.visibility = View.INVISIBLE
            root.post {
                playEnterAnimation(root)
            }
        } else {
            val view = findViewById<View>(R.id.ll_root)
            if (animationRunning(view)) {
                return
            }
            val v = findViewById<View>(R.id.view_bg)
            val alphaExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            // Fade and slide share AnimationConstant.ANIMATION_DURATION; only the slide's end
            // triggers endCallback.
            alphaExitAnim.duration = AnimationConstant.ANIMATION_DURATION
            v.startAnimation(alphaExitAnim)

            val exitFromBottom = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            exitFromBottom.interpolator = springInterpolator
            exitFromBottom.duration = AnimationConstant.ANIMATION_DURATION
            exitFromBottom.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    endCallback?.invoke()
                }
            })
            view.startAnimation(exitFromBottom)

            val maskAnim = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            // The mask uses a fixed 150 ms rather than AnimationConstant.ANIMATION_DURATION and is
            // set GONE when its animation ends.
            maskAnim.duration = 150
            maskAnim.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    findViewById<View>(R.id.view_mask).visibility = View.GONE
                }
            })
            findViewById<View>(R.id.view_mask).animation = maskAnim
        }
    }

    /**
     * 在退出动画结束之后真正关闭窗口
     */
    private fun dismissFromAnimation() {
        super.dismiss()
    }

    private fun playEnterAnimation(root: View) {
        // Made visible again inside the posted runnable, just as its animations are assigned.
        root.visibility = View.VISIBLE
        val v = findViewById<View>(R.id.view_bg)
        // The fade keeps the duration given in its resource, while the slide gets the shared
        // duration and spring interpolator.
        val alphaEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        v.animation = alphaEnterAnim
        val view = findViewById<View>(R.id.ll_root)
        val enterFromBottomAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
        enterFromBottomAnim.interpolator = springInterpolator
        enterFromBottomAnim.duration = AnimationConstant.ANIMATION_DURATION
        view.animation = enterFromBottomAnim
        val maskAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
        maskAnim.duration = 150
        findViewById<View>(R.id.view_mask).animation = maskAnim
    }

    // 点击面板本身不做处理
    private fun onRootClicked(v: View) {

    }

    /**
     * Both the background and the close icon go through the animated dismiss.
     */
    private fun onBackgroundClicked(v: View) {
        dismiss()
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onHideClicked(v: View) {
        // The listener runs while the dialog is still showing, before the exit animation starts.
        mListener.onHideTheMsg()
        dismiss()
    }

    private fun onReplyClicked(v: View) {
        mListener.onReply()
        dismiss()
    }

    private fun onReportClicked(v: View) {
        mListener.onReport()
        dismiss()
    }
}
