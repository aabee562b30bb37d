/*
 * Hosts the comment view controller for one pid inside a dialog, sliding the content in from the
 * right or bottom while fading a backdrop. show() sets up the window, clears the flags that block
 * focus, creates a CommentViewControl over the decor view, asks it for work details and then plays
 * the enter animation. dismiss() first plays the exit animation, and only when it ends does it
 * close the dialog and destroy the controller. Backdrop taps and the controller's close callback
 * both go through this animated dismiss.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp

class CommentDialog(context: Context, private val pid: String, private val mAnimation: Int) :
    BaseDialog(context, R.layout.dialog_comment), CommentViewControl.CommentViewListener {

    /**
     * Any mAnimation value other than ANIMATION_RIGHT selects the bottom enter and exit
     * animations.
     */
    companion object {
        const val ANIMATION_RIGHT = 0
        const val ANIMATION_BOTTOM = 1
    }


    /**
     * Null until show() creates it, and destroyed only after the exit animation has finished.
     */
    private var mViewContext: CommentViewControl? = null

    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            val fl = findViewById<View>(R.id.fl)
            // The panel is hidden and the animations are set in a posted runnable, so they are
            // attached after layout and the panel becomes visible at the same moment.
            fl.visibility = View.INVISIBLE
            fl.post {
                fl.visibility = View.VISIBLE
                val view_bg = findViewById<View>(R.id.view_bg)
                view_bg.animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)

                val layoutId: Int = if (mAnimation == ANIMATION_RIGHT) {
                    R.anim.enter_from_right
                } else {
                    R.anim.enter_from_bottom
                }
                val animation = AnimationUtils.loadAnimation(mContext, layoutId)
                animation.interpolator = AccelerateDecelerateInterpolator()
                animation.duration = 300L
                findViewById<View>(R.id.include_root).animation = animation
            }
        } else {
            val root = findViewById<View>(R.id.include_root)!!
            // If any animation is still running on the panel, the call returns without calling
            // end, so a dismiss during the enter or exit slide is ignored and the dialog stays
            // open.
            if (root.animationRunning()) {
                return
            }
            val view_bg = findViewById<View>(R.id.view_bg)
            val bgExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            bgExitAnim.duration = 300L
            view_bg.startAnimation(bgExitAnim)
            val layoutId: Int = if (mAnimation == ANIMATION_RIGHT) {
                R.anim.exit_to_right
            } else {
                R.anim.exit_from_bottom
            }
            val animation = AnimationUtils.loadAnimation(mContext, layoutId)
            animation.interpolator = AccelerateDecelerateInterpolator()
            animation.duration = 300L
            // The end callback is tied to the panel's slide only; the backdrop fade runs alongside
            // it with the same 300ms duration.
            animation.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }
            })
            root.startAnimation(animation)
        }
    }

    override fun dismiss() {
        // The real dismiss is deferred to the exit animation's end so the window stays up while
        // the panel slides out.
        startAnimation(false) {
            super.dismiss()
            mViewContext?.destroy()
        }

    }

    override fun onClickClose() {
        dismiss()
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.view_bg).setOnClickListener { dismiss() }
        // The empty listener makes the content panel take its own clicks, so they stop at the
        // panel.
        findViewById<View>(R.id.include_root).setOnClickListener { }
    }

    override fun onInitView() {
        super.onInitView()
        val root = findViewById<View>(R.id.include_root)
        root.setBackgroundResource(R.drawable.bg_comment)
        findViewById<View>(R.id.iv_break).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_close).visibility = View.GONE

        //设置宽度
        val size = ViewUtil.getPadBottomDialogWidthAndTop()
        // size[0] becomes the panel width and size[1] its top margin.
        val layoutParams = root.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = size[0]
        layoutParams.topMargin = size[1]
        root.layoutParams = layoutParams
    }

    override fun show() {
        WindowUtil.fixWindow(window!!, Color.parseColor("#8c000000"), false)
        super.show()
        // Clearing these flags after show lets the dialog window take focus and work with the soft
        // keyboard.
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // A new controller is created on every show, and the non-null assertion on window requires
        // a window to exist at this point.
        mViewContext = CommentViewControl(mContext, window!!.decorView, this)
        mViewContext!!.setPid(pid)
        mViewContext!!.requestWorkDetails()
        startAnimation(true)
    }
}
