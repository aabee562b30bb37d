/*
 * Shows a dialog that slides its profile-editing content in from the bottom over a fading
 * background. The form logic lives in an EditProfileViewControl, which calls back into the
 * listener methods implemented here. show() prepares the window, builds the control over the decor
 * view and starts the enter animation. dismiss() plays the exit animation, and only when it ends
 * does it close the dialog and destroy the control.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.model.UserProfile
import com.zaldelia.ixtafen.custom.canvas.ui.signature.Signature
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp

class EditProfileDialog(
    context: Context,
    private val userProfile: UserProfile?,
) : BaseDialog(context, R.layout.dialog_edit_profile),
    EditProfileViewControl.EditProfileViewListener {

    /**
     * Created anew on each show() and destroyed only in the exit animation's end callback, so it
     * stays alive while the exit runs. It is null before the first show().
     */
    private var mViewContext: EditProfileViewControl? = null

    override fun show() {
        WindowUtil.fixWindow(window!!, isFull = false)
        super.show()
        // Clearing both flags lets the window take input focus and work with the soft keyboard,
        // which the form's text fields need.
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // Built after super.show() so it gets the shown window's decor view. The cast throws a
        // ClassCastException unless the dialog was created with an Activity context.
        mViewContext = EditProfileViewControl(
            mContext as Activity,
            window!!.decorView,
            userProfile,
            this
        )
        startAnimation(true)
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

    override fun dismiss() {
        // The dialog only closes from the exit animation's end callback. If startAnimation returns
        // early because the content is still animating, this call does nothing.
        startAnimation(false) {
            super.dismiss()
            mViewContext?.destroy()
        }
    }

    override fun onInitView() {
        super.onInitView()
        // Index 0 is applied as the content width and index 1 as its height. The !! throws if the
        // helper returns null.
        val pair = ViewUtil.getPadCenterDialogWidthAndHeight(true)!!
        findViewById<View>(R.id.include_root).run {
            val layoutParams = layoutParams
            layoutParams.width = pair[0]
            layoutParams.height = pair[1]
            this.layoutParams = layoutParams
            setBackgroundResource(R.drawable.bg_radius_24212a)
        }
    }

    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            val view = findViewById<View>(R.id.fl)
            // The container is hidden, then revealed in a posted runnable so the animations attach
            // after the pending layout pass. Animations set through the animation property start
            // when the views are next drawn, which the visibility change brings about.
            view.visibility = View.INVISIBLE
            view.post {
                view.visibility = View.VISIBLE
                // The background fade keeps the duration and interpolator from its resource; only
                // the content animation is overridden below.
                val bgAnim =
                    AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                findViewById<View>(R.id.view_bg).animation = bgAnim
                val animation =
                    AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                animation.interpolator = springInterpolator
                animation.duration = AnimationConstant.ANIMATION_DURATION
                findViewById<View>(R.id.include_root).animation = animation
            }
        } else {
            val view = findViewById<View>(R.id.include_root)
            // An exit requested while the content still animates, whether entering or already
            // exiting, is dropped and end is never called, so repeated dismiss calls collapse into
            // one.
            if (view.animationRunning()) {
                return
            }
            val bgAnim = findViewById<View>(R.id.view_bg)
            val bgAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            bgAnimation.duration = AnimationConstant.ANIMATION_DURATION
            bgAnim.startAnimation(bgAnimation)
            val animation =
                AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            animation.interpolator = springInterpolator
            animation.duration = AnimationConstant.ANIMATION_DURATION
            animation.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }
            })
            view.startAnimation(animation)
        }
    }

    override fun onClickClose() {
        dismiss()
    }

    override fun onSelectBackground(color: Int) {
    }

    override fun onClickSignature(oldSignaturePath: String?) {
        Signature.openSignature(mContext, oldSignaturePath)
    }

    /**
     * A false result leaves the dialog open so the user can keep editing.
     */
    override fun onSaveResult(result: Boolean) {
        if (result) {
            dismiss()
        }
    }
}
