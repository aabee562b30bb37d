/*
 * Bottom-sheet rating dialog offering a store rating or feedback. Showing fades in the background
 * and slides the ll_root panel up with a spring. Dismissing runs the reverse exit animation and
 * calls the base dismiss only from its end callback. Choosing rate or feedback stores 3 in
 * SPConfig.IS_SHOW_RATE, and show() reads that value to choose the tv_next label.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.rate

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.showFeedback
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.PackageUtils
import com.zaldelia.utils.imp.AnimationListenerImp

class RateDialog(context: Context) : BaseDialog(context, R.layout.dialog_rate) {

    /**
     * When hiding, nothing happens if the panel's exit animation is still running. In that case
     * end is never invoked, so repeated taps don't stack dismissals.
     */
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            val flRoot = findViewById<View>(R.id.fl)
            flRoot.visibility = View.INVISIBLE
            // The frame stays invisible until this posted block runs. The animations are then
            // assigned rather than started, so they play from the view's next drawn frame.
            flRoot.post {
                flRoot.visibility = View.VISIBLE
                findViewById<View>(R.id.view_bg).animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                val enterAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                enterAnim.interpolator = springInterpolator
                enterAnim.duration = AnimationConstant.ANIMATION_DURATION
                findViewById<View>(R.id.ll_root).animation = enterAnim
            }
        } else {
            val view = findViewById<View>(R.id.ll_root)!!
            if (view.animationRunning()) return
            val viewBg = findViewById<View>(R.id.view_bg)
            val alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            alphaAnim.duration = AnimationConstant.ANIMATION_DURATION
            viewBg.startAnimation(alphaAnim)
            val exitAnim = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            exitAnim.interpolator = springInterpolator
            exitAnim.duration = AnimationConstant.ANIMATION_DURATION
            // The end callback is how callers close the dialog; it fires only after the slide-out
            // finishes.
            exitAnim.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }
            })
            view.startAnimation(exitAnim)
        }
    }

    /**
     * Routes every plain dismiss through the exit animation. The base dismiss runs only in the end
     * callback.
     */
    override fun dismiss() {
        startAnimation(false) {
            super.dismiss()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // An empty listener consumes taps on the panel itself, so only taps on view_bg dismiss.
        findViewById<View>(R.id.ll_root).setOnClickListener {}
        val viewBg = findViewById<View>(R.id.view_bg)
        viewBg.setOnClickListener {

            dismiss()

        }
        findViewById<View>(R.id.fl_rate).setOnClickListener {
            // Inside these callbacks super.dismiss() skips this class's override, which would
            // replay the exit animation.
            startAnimation(false) {
                super.dismiss()
                sdkX.trackEvent(EventEndPoint.ADJUST, "ut0a4e", null)
                // Storing 3 makes the next show() pick cc_rate_dont_show, because 3 > 2. Stored
                // values of 2 or less give cc_rate_close.
                SPConfig.IS_SHOW_RATE.value = 3
                PackageUtils.rateGoogleStore(mContext, mContext.packageName)
            }
        }
        findViewById<View>(R.id.fl_feedback).setOnClickListener {
            startAnimation(false) {
                super.dismiss()
                SPConfig.IS_SHOW_RATE.value = 3
                // This requires the dialog to have been built with a FragmentActivity context; the
                // cast throws otherwise.
                showFeedback(mContext as FragmentActivity)
            }
        }
        findViewById<View>(R.id.fl_close).setOnClickListener { dismiss() }
    }

    override fun show() {
        val window = window
        // The window is configured before the base show, so it is already set up when displayed.
        WindowUtil.fixWindow(window!!, isFull = false)
        super.show()
        // IS_SHOW_RATE must hold a non-null Int here, or the !! below throws.
        val showTime = SPConfig.IS_SHOW_RATE.value as Int?
        findViewById<AppCompatTextView>(R.id.tv_next).text = if (showTime!! > 2) {
            mContext.getString(R.string.cc_rate_dont_show)
        } else {
            mContext.getString(R.string.cc_rate_close)
        }
        startAnimation(true)
    }

    companion object {
        /**
         * Each call builds and shows a new dialog instance.
         */
        fun show(context: Context) {

            RateDialog(context).show()
        }
    }
}
