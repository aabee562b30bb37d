/*
 * Shows the login dialog, using a tablet or phone layout, with enter and exit animations, and
 * passes the Facebook, Google and dismiss events to the listener given at construction. show()
 * adjusts the window, calls the base show and then starts the enter animation. dismiss() first
 * plays the exit animations and calls the base dismiss and the listener's dismiss callback only
 * when the content exit animation ends.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.login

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
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp

/**
 * The layout is picked once, when the dialog is built, by ScreenUtils.isPad(); onInitView and
 * startAnimation check the same flag again.
 */
class LoginDialog(context: Context, private val mListener: OnLoginDialogListener) : BaseDialog(
    context, if (ScreenUtils.isPad())
        R.layout.dialog_login_pad
    else R.layout.dialog_login
) {

    interface OnLoginDialogListener {
        fun onFacebookLogin()
        fun onGoogleLogin()
        fun onLoginDialogDismiss()
    }

    companion object {
        /**
         * Does not build a dialog: it opens LoginActivity with the given context.
         */
        fun show(context:Context) {
            LoginActivity.open(context)
        }
    }


    /**
     * With isShow true this plays the enter animations and ignores end; with false it plays the
     * exit animations and calls end only when the content animation finishes.
     */
    private fun startAnimation(isShow: Boolean, end:(()->Unit)? = null){
        if (isShow) {
            val fl = findViewById<View>(R.id.fl)
            // The container stays invisible until the posted block runs, so the content is not
            // drawn before its enter animations are attached.
            fl.visibility = View.INVISIBLE
            fl.post {
                fl.visibility = View.VISIBLE
                val bgView = findViewById<View>(R.id.view_bg)
                bgView.animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                val contentView = findViewById<View>(R.id.ll_root)
                val contentAn = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                contentAn.duration = AnimationConstant.ANIMATION_DURATION
                contentAn.interpolator = springInterpolator
                contentView.animation = contentAn
                // The mask view is animated only on the phone layout, with a fixed 150 ms duration
                // rather than the shared constant.
                if (!ScreenUtils.isPad()) {
                    val maskAn = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                    maskAn.duration = 150
                    findViewById<View>(R.id.view_mask).animation = maskAn
                }
            }
        } else {
            // dismiss
            val contentView = findViewById<View>(R.id.ll_root)
            // If animationRunning reports that the content is still animating, the exit is
            // skipped, end is never called, and the dialog stays open.
            if (animationRunning(contentView)) return
            val bgView = findViewById<View>(R.id.view_bg)
            val alphaAn = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            alphaAn.duration = AnimationConstant.ANIMATION_DURATION
            bgView.startAnimation(alphaAn)
            val contentAn = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            contentAn.duration = AnimationConstant.ANIMATION_DURATION
            contentAn.interpolator = springInterpolator
            // This end callback is what finally closes the dialog when it is called from
            // dismiss().
            contentAn.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }
            })
            contentView.startAnimation(contentAn)
            if (!ScreenUtils.isPad()) {
                val maskAn = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
                maskAn.duration = 150
                maskAn.setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        // The mask is hidden once its exit animation ends, so it is not drawn
                        // again after the animation.
                        findViewById<View>(R.id.view_mask).visibility = View.GONE
                    }
                })
                findViewById<View>(R.id.view_mask).animation = maskAn
            }
        }
    }

    /**
     * Closing is deferred: the base dismiss and onLoginDialogDismiss run only after the exit
     * animation ends, and neither runs if startAnimation returns early.
     */
    override fun dismiss() {
       startAnimation(false){
           super.dismiss()
           mListener.onLoginDialogDismiss()
       }
    }

    override fun onInitView() {
        super.onInitView()
        if (ScreenUtils.isPad()) {
            val contentView = findViewById<View>(R.id.ll_root)
            val layoutParams = contentView.layoutParams
            // On tablets the content width is fixed at 340 dp, converted to pixels.
            layoutParams.width = ScreenUtils.dip2px(340f).toInt()
            contentView.layoutParams = layoutParams
        }
        findViewById<View>(R.id.view_bg)
            .setOnClickListener {
                dismiss()
            }
        // An empty listener makes the content clickable, so taps on it are handled there.
        findViewById<View>(R.id.ll_root).setOnClickListener {
            //nothing
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // The login buttons only notify the listener; the dialog itself stays open.
        findViewById<View>(R.id.ll_facebook).setOnClickListener {
            mListener.onFacebookLogin()
        }
        findViewById<View>(R.id.ll_google).setOnClickListener {
            mListener.onGoogleLogin()
        }
    }

    override fun show() {
        val window = window
        // The window must exist here and is adjusted before the base show; the enter animation
        // starts after it.
        WindowUtil.fixWindow(window!!, 0, false)
        super.show()
        startAnimation(true)
    }

}
