/*
 * Shows the same system report details as MsgSysReportDetailsActivity in a centered dialog, with a
 * panel that springs in over a fading background. onInitView sizes and styles the panel, and
 * onInitListener makes background taps close it. show() then builds the MsgSysReportViewControl
 * over the decor view and starts the enter animation. Closing, whether from the background or the
 * control's close callback, runs through dismiss(), which waits for the exit animation before
 * dismissing and destroying the control.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg.report

import android.content.Context
import android.view.View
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

class MsgSysReportDetailsDialog(context: Context,
    private val infoType: String,
    private val msgKey: String
): BaseDialog(context, R.layout.dialog_msg_sys_report), MsgSysReportViewControl.OnControlListener {

    private var mControl: MsgSysReportViewControl? = null

    override fun onInitView() {
        super.onInitView()

        val size = ViewUtil.getPadCenterDialogWidthAndHeight(true)!!
        findViewById<View>(R.id.include_root).also {
            // Width and height come from size[0] and size[1]; the params object is assigned back
            // so the view picks up the change.
            it.layoutParams = it.layoutParams.also { layoutParams ->
                layoutParams.width = size[0]
                layoutParams.height = size[1]
            }
            it.setBackgroundResource(R.drawable.bg_radius_12_white)
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.view_bg).setOnClickListener {
            dismiss()
        }

        // Swallow clicks on the content so they don't reach the background
        findViewById<View>(R.id.include_root).setOnClickListener {

        }
    }

    override fun onClickClose() {
        dismiss()
    }

    /**
     * The enter path hides the root and then, in a block posted after layout, shows it and
     * attaches the fade and slide animations. The exit path fades the background and slides the
     * panel out with equal durations, calling end only from the panel's listener.
     */
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            val flRoot = findViewById<View>(R.id.fl)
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
            // While the panel is still animating the request is ignored entirely, so a dismiss
            // called mid-animation leaves the dialog open.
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
        // Actual dismissal and control cleanup wait until the slide-out ends.
        startAnimation(false) {
            super.dismiss()
            mControl?.destroy()
        }
    }

    override fun show() {
        WindowUtil.fixWindow(window!!, isHideNavigation = false)
        super.show()

        // Created on each show, after super.show so the decor view already holds the layout; it
        // passes true where the activity passes false.
        mControl = MsgSysReportViewControl(
            true, window!!.decorView, infoType, msgKey, this)

        startAnimation(true)
    }
}
