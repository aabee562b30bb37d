/*
 * Shows a small dialog for entering one social link, either Facebook, Instagram or a home page,
 * with the icon, title and hint chosen by the type it was created with. The companion functions
 * build and show it in one call. Confirming hands the typed text to an OnSocialUrlListener and
 * then closes the dialog. Both entry and exit are animated, and an exit only closes the dialog
 * once its animation ends.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp

class SocialUrlDialog(
    private val mType: Int,
    context: Context,
    private val mOldInfo: String?,
    private val mListener: OnSocialUrlListener
) : BaseDialog(context, R.layout.dialog_social_url) {

    /**
     * Only TYPE_FB and TYPE_INS are matched in show(). Any other value, TYPE_OTHER included, takes
     * the else branches and gets the home page icon, title and hint.
     */
    companion object {
        private const val TYPE_FB = 10001
        private const val TYPE_INS = 10002
        private const val TYPE_OTHER = 10003

        /**
         * Each factory shows the dialog at once and keeps no reference to it. Results come back
         * only through the listener.
         */
        fun facebook(
            context: Context,
            oldInfo: String?,
            mListener: OnSocialUrlListener
        ) {
            SocialUrlDialog(TYPE_FB, context, oldInfo, mListener).show()
        }

        fun ins(context: Context, oldInfo: String?, mListener: OnSocialUrlListener) {
            SocialUrlDialog(TYPE_INS, context, oldInfo, mListener).show()
        }

        fun other(context: Context, oldInfo: String?, mListener: OnSocialUrlListener) {
            SocialUrlDialog(TYPE_OTHER, context, oldInfo, mListener).show()
        }
    }

    override fun show() {
        WindowUtil.fixWindow(window!!, isFull = false)
        super.show()
        // With both flags cleared, the window can focus the text field and bring up the soft
        // keyboard.
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        findViewById<AppCompatImageView>(R.id.iv_icon).setImageResource(
            when (mType) {
                TYPE_FB -> R.drawable.ic_facebook
                TYPE_INS -> R.drawable.ic_ins
                else -> R.drawable.ic_other_page
            }
        )
        findViewById<AppCompatTextView>(R.id.tv_title).text =
            context.getString(
                when (mType) {
                    TYPE_FB -> R.string.cc_facebook
                    TYPE_INS -> R.string.cc_instagram
                    else -> R.string.cc_home_page
                }
            )
        findViewById<AppCompatEditText>(R.id.et_id).hint =
            context.getString(
                when (mType) {
                    TYPE_FB -> R.string.cc_facebook_id_tip
                    TYPE_INS -> R.string.cc_instagram_id_tip
                    else -> R.string.cc_home_page_id_tip
                }
            )
        // A null mOldInfo leaves the field empty so the type-specific hint shows; any other value,
        // even an empty string, is put in as the current text.
        mOldInfo?.let {
            findViewById<AppCompatEditText>(R.id.et_id).setText(it)
        }
        startAnimation(true)
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.view_bg).setOnClickListener {
            dismiss()
        }
        // Consume clicks on the content so they don't reach the background
        findViewById<View>(R.id.ll_root).setOnClickListener {
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tv_ok).setOnClickListener {
            // This checks the same view that startAnimation checks. Taps during the enter
            // animation, or during the exit that follows a first confirm, are ignored, so the
            // listener is not called twice.
            if (findViewById<View>(R.id.ll_root).animationRunning()) {
                return@setOnClickListener
            }
            // The text is passed exactly as typed, with no trimming or validation, so it can be an
            // empty string.
            mListener.onUrlChange(
                findViewById<AppCompatEditText>(R.id.et_id).text.toString()
            )
            dismiss()
        }

    }

    /**
     * Closing waits for the exit animation's end callback. When the content is still animating,
     * startAnimation returns early and the dialog stays open.
     */
    override fun dismiss() {
        startAnimation(false) {
            super.dismiss()
        }
    }

    override fun onInitView() {
        super.onInitView()
        // On tablets the content width is fixed at 350dp, converted to pixels; the height and any
        // non-tablet size come from the layout.
        if (ScreenUtils.isPad()) {
            findViewById<View>(R.id.ll_root).run {
                val layoutParams = layoutParams
                layoutParams.width = ScreenUtils.dip2px(350f).toInt()
                this.layoutParams = layoutParams
            }
        }
    }

    /**
     * isShow true hides the container, then reveals it in a posted runnable and attaches the fade
     * and slide-in animations. isShow false starts the fade and slide-out at once and runs end
     * only when the slide-out finishes.
     */
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {

        if (isShow) {
            val view = findViewById<View>(R.id.fl)
            view.visibility = View.INVISIBLE
            view.post {
                view.visibility = View.VISIBLE
                val bgAnim =
                    AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                findViewById<View>(R.id.view_bg).animation = bgAnim
                val animation =
                    AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                animation.interpolator = springInterpolator
                animation.duration = AnimationConstant.ANIMATION_DURATION
                findViewById<View>(R.id.ll_root).animation = animation
            }
        } else {
            val view = findViewById<View>(R.id.ll_root)
            // If the content is still animating, the exit is dropped and end never runs.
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


    /**
     * Declared as a fun interface so callers of the companion factories can pass a lambda.
     */
    fun interface OnSocialUrlListener {

        fun onUrlChange(content: String)
    }

}
