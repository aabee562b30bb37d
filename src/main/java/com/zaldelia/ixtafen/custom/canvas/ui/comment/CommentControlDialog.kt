/*
 * Bottom-sheet-style dialog offering reply, report or delete for a comment. show picks which
 * actions appear by comparing the two uids, then plays an enter animation. Every close path goes
 * through the overridden dismiss, which plays an exit animation and really dismisses only when the
 * content animation ends. Each action calls the listener first and then dismisses.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.ui.comment.CommentControl.OnCommentControlListener
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp

internal class CommentControlDialog(
    context: Context,
    private val commentUid: String,
    private val myUid: String?,
    private val mListener: OnCommentControlListener
) : BaseDialog(context, R.layout.dialog_comment_control) {

    override fun show() {
        WindowUtil.fixWindow(window!!, isFull = false)

        super.show()
        // An own comment (uids equal) shows only delete, while anyone else's comment shows report
        // and reply. A null myUid never equals commentUid, so it gets report and reply.
        findViewById<View>(R.id.ll_report).isVisible = commentUid != myUid
        findViewById<View>(R.id.ll_delete).isVisible = commentUid == myUid
        findViewById<View>(R.id.ll_reply).isVisible = commentUid != myUid
        startAnimation(true)
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<View>(R.id.ll_root).setOnClickListener(::onRootClick)
        findViewById<View>(R.id.view_bg).setOnClickListener(::dismissOnBackgroundClick)
        findViewById<View>(R.id.iv_close).setOnClickListener(::dismissOnCloseClick)
        findViewById<View>(R.id.ll_reply).setOnClickListener(::onReplyClick)
        findViewById<View>(R.id.ll_report).setOnClickListener(::onReportClick)
        findViewById<View>(R.id.ll_delete).setOnClickListener(::onDeleteClick)
    }

    override fun dismiss() {
        // Does not close at once: super.dismiss runs through finishDismiss only when the content
        // exit animation ends.
        startAnimation(false) { finishDismiss() }
    }

    private fun finishDismiss() {
        super.dismiss()
    }

    // 拦截内容区点击，避免穿透到背景
    private fun onRootClick(view: View) {

    }

    /**
     * Background and close clicks both route through the overridden dismiss, so they animate out
     * too.
     */
    private fun dismissOnBackgroundClick(view: View) {
        this.dismiss()
    }

    private fun dismissOnCloseClick(view: View) {
        dismiss()
    }

    private fun startAnimation(enter: Boolean, end: (() -> Unit)? = null) {
        if (enter) {
            val mLayoutEmoji = findViewById<View>(R.id.fl)
            // Kept hidden until the posted block runs after layout, so the content doesn't show in
            // place before its enter animation is assigned.
            mLayoutEmoji.isInvisible = true
            mLayoutEmoji.post {
                playEnterAnimation(mLayoutEmoji)
            }
        } else {
            val mContentView = findViewById<View>(R.id.ll_root)
            // While the content is still animating, the exit is skipped and the dialog stays open,
            // so repeated dismiss calls don't stack exit animations or call end twice.
            if (animationRunning(mContentView)) {
                return
            }

            // 背景
            findViewById<View>(R.id.view_bg).startAnimation(
                AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim).apply {
                    duration = AnimationConstant.ANIMATION_DURATION
                }
            )

            // 内容
            mContentView.startAnimation(AnimationUtils.loadAnimation(
                mContext,
                R.anim.exit_from_bottom
            ).apply {
                interpolator = springInterpolator
                duration = AnimationConstant.ANIMATION_DURATION
                setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        // Only this animation's end closes the dialog; the background and mask
                        // endings don't.
                        end?.invoke()
                    }
                })
            })

            // 蒙层
            findViewById<View>(R.id.view_mask).animation = AnimationUtils.loadAnimation(
                mContext,
                R.anim.exit_from_bottom
            ).apply {
                // The mask runs for 150 ms instead of ANIMATION_DURATION and is hidden with isGone
                // when it ends.
                duration = 150
                setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        findViewById<View>(R.id.view_mask).isGone = true
                    }
                })
            }
        }
    }

    private fun playEnterAnimation(mLayoutEmoji: View) {
        mLayoutEmoji.isVisible = true

        // 背景
        val mViewBg = findViewById<View>(R.id.view_bg)
        val mAlphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        // These animations are assigned rather than started, so each one begins when its view is
        // next drawn.
        mViewBg.animation = mAlphaAnim

        // 内容
        val mContentView = findViewById<View>(R.id.ll_root)
        mContentView.animation = AnimationUtils.loadAnimation(
            mContext,
            R.anim.enter_from_bottom
        ).apply {
            interpolator = springInterpolator
            duration = AnimationConstant.ANIMATION_DURATION
        }

        // 蒙层
        findViewById<View>(R.id.view_mask).animation = AnimationUtils.loadAnimation(
            mContext,
            R.anim.enter_from_bottom
        ).apply {
            duration = 150
        }
    }

    private fun onReplyClick(v: View) {
        // The listener runs before the exit animation starts; if the content is still animating,
        // the dismiss that follows is skipped and the dialog stays open.
        mListener.onReplyComment()
        dismiss()
    }

    private fun onReportClick(v: View) {
        mListener.onReportComment()
        dismiss()
    }

    private fun onDeleteClick(v: View) {
        mListener.onDeleteComment()
        dismiss()
    }

}
