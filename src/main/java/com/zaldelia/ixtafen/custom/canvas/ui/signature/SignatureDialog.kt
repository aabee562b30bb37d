/*
 * Tablet form of the signature screen: a dialog whose window decor view bounds a
 * SignatureViewControl in dialog mode. show sets up the window, shows the dialog, builds the
 * controller and plays the enter animation, where the background fades in and the content slides
 * up from the bottom. Every dismissal, including the close and save callbacks, first plays the
 * exit animation. Only in that animation's end callback does the dialog really dismiss and destroy
 * the controller.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.signature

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
 * @Description: 签名绘制界面
 */
class SignatureDialog(context: Context, private val oldSignaturePath: String?) :
    BaseDialog(context, R.layout.dialog_signature),
    SignatureViewControl.SignatureViewListener {

    /**
     * Created in show, so it stays null if the dialog is dismissed before it was ever shown.
     */
    private var mViewContext: SignatureViewControl? = null

    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            mContext.run {
                val fl = findViewById<View>(R.id.fl)
                fl.visibility = View.INVISIBLE
                // The frame stays invisible until this posted step runs after layout, so the enter
                // animations are attached to a laid-out view.
                fl.post {
                    fl.visibility = View.VISIBLE
                    findViewById<View>(R.id.view_bg).animation =
                        AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)

                    val animation = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom)
                    animation.interpolator = springInterpolator
                    animation.duration = AnimationConstant.ANIMATION_DURATION
                    findViewById<View>(R.id.include_root).animation = animation
                }
            }
        } else {
            findViewById<View>(R.id.include_root).run {
                // If the content exit animation is still running, a repeated dismiss returns here
                // without calling end, so the real dismiss runs only once.
                if (this.animationRunning()) {
                    return
                }
                this@SignatureDialog.findViewById<View>(R.id.view_bg).startAnimation(
                    AnimationUtils.loadAnimation(
                        mContext,
                        R.anim.alpha_exit_anim
                    ).apply {
                        duration = AnimationConstant.ANIMATION_DURATION
                    })

                val animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
                animation.interpolator = springInterpolator
                animation.duration = AnimationConstant.ANIMATION_DURATION
                // Only the content slide-out reports its end; the background fade runs alongside
                // it with the same duration.
                animation.setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(p0: Animation?) {
                        super.onAnimationEnd(p0)
                        end?.invoke()
                    }
                })
                this.startAnimation(animation)
            }
        }
    }

    override fun dismiss() {
        startAnimation(false) {
            // BaseDialog.dismiss is deferred to this point, after the exit animation has finished.
            super.dismiss()
            mViewContext?.destroy()
        }
    }

    override fun onClickClose() {
        dismiss()
    }

    override fun onClickSave() {
        dismiss()
    }

    override fun onInitListener() {
        super.onInitListener()
        // 拦截弹窗内容区域的点击
        findViewById<View>(R.id.include_root).setOnClickListener {

        }
    }

    override fun show() {
        WindowUtil.fixWindow(window!!, isFull = false)
        super.show()
        mViewContext = SignatureViewControl(
            window!!.decorView,
            true,
            oldSignaturePath,
            this
        )
        startAnimation(true)
    }
}
