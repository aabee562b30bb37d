/*
 * Shows a bottom panel that offers a reward ad or a subscription, and animates it in and out.
 * Tapping the video button plays a video ad, or an interstitial when no video is ready. A
 * qualifying result closes the dialog and calls AdDialogListener.onWatchAdResult. While showing,
 * the dialog is registered with AdUtils so that a newly loaded video turns the button green; every
 * close through superDismiss, and detaching from the window, unregisters it. dismiss plays the
 * exit animation first and only then closes.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.ui.sub.Sub
import com.zaldelia.ixtafen.custom.canvas.util.ADLoadSuccessListener
import com.zaldelia.ixtafen.custom.canvas.util.AdUtils
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.imp.AnimationListenerImp

class AdDialog(private val context: Activity, private val mListener: AdDialogListener) : BaseDialog(context, R.layout.dialog_ad), ADLoadSuccessListener {
    companion object {
        fun show(
            context: Activity,
            listener: AdDialogListener
        ) {
            AdDialog(context, listener).show()
        }
    }

    private var mClickAdCount = 0
    private var isDetached = false
    /**
     * Prefers a video ad, then an interstitial, and each ad shown resets the tap counter. With
     * neither ready, taps are counted and the reward is granted without an ad once the count
     * exceeds 2: taps one to three raise it to 3, and the fourth calls onRewarded.
     */
    private fun clickAd(onRewarded: () -> Unit) {
        // Grants the reward for a completed interstitial or a video reporting REWARD; a video
        // ending with COMPLETE alone grants nothing. The two extra events are tracked only for
        // video.
        fun task(result: AdResult, isInter: Boolean) {
            if (result == AdResult.COMPLETE && isInter || result == AdResult.REWARD) {
                mClickAdCount = 0
                if (!isInter) {
                    sdkX.trackEvent(EventEndPoint.ADJUST, "bli7p2", null)
                    sdkX.trackEvent(EventEndPoint.ADJUST, "ewctkm", null)
                }
                onRewarded()
            }
        }

        if (ads.hasAd(AdType.VIDEO)) {
            mClickAdCount = 0
            ads.showAd(AdType.VIDEO) {task(it, false)}
        } else if (ads.hasAd(AdType.INTERSTITIAL)) {
            mClickAdCount = 0
            ads.showAd(AdType.INTERSTITIAL) {task(it, true)}
            sdkX.trackEvent(EventEndPoint.ADJUST, "9kor8b", null)
        } else {
            if (mClickAdCount > 2) {
                onRewarded()
            } else {
                mClickAdCount++
            }
        }
    }

    /**
     * On show, the content stays hidden until after layout and then gets its enter animations. On
     * hide, an animation already running on the panel makes this a no-op, so repeated taps don't
     * restart the exit. end runs when the exit animation finishes.
     */
    private fun startAnimation(isShow: Boolean, end: (()->Unit)? = null) {
        if (isShow) {
            val mContent = findViewById<View>(R.id.fl)
            mContent.visibility = View.INVISIBLE
            mContent.post {
                mContent.visibility = View.VISIBLE
                findViewById<View>(R.id.view_bg).setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim))
                val anim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                anim.interpolator = springInterpolator
                anim.duration = AnimationConstant.ANIMATION_DURATION
                findViewById<View>(R.id.ll_root).setAnimation(anim)
            }
        } else {
            val content = findViewById<View>(R.id.ll_root)
            if (content.animationRunning()) {
                return
            }
            findViewById<View>(R.id.view_bg).startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim).apply {
                duration = AnimationConstant.ANIMATION_DURATION
            })
            content.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                interpolator = springInterpolator
                duration = AnimationConstant.ANIMATION_DURATION
                setAnimationListener(object: AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        end?.invoke()
                    }
                })
            })
        }
    }

    /**
     * Closes without animation. super.dismiss is skipped once the window is detached or the dialog
     * is not showing, but the listener is removed in every case.
     */
    internal fun superDismiss() {
        if (!isDetached && isShowing) {
            super.dismiss()
        }
        destroy()
        AdUtils.removeLoadSuccessListener(this)
    }
    private fun destroy() {

    }

    override fun dismiss() {
        startAnimation(false) {superDismiss()}
    }

    /**
     * Only a video turns the button green here, whichever ad type loaded.
     */
    override fun onAdLoadSuccess(ad: Ad) {
        if (ads.hasAd(com.ixtafen.sdkx.AdType.VIDEO)) {
            findViewById<View>(R.id.fl_video).setBackgroundResource(R.drawable.bg_rate_green_btn)
        }
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isDetached = true
        AdUtils.removeLoadSuccessListener(this)
    }

    override fun onInitListener() {
        super.onInitListener()

        // Makes the panel consume its own taps so they do nothing.
        findViewById<View>(R.id.ll_root).setOnClickListener {}
        findViewById<View>(R.id.view_bg).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.fl_video).setOnClickListener {
            clickAd {
                superDismiss()
                mListener.onWatchAdResult()
            }
        }

        // Opens the subscription screen and closes at once, skipping the exit animation.
        findViewById<View>(R.id.fl_sub).setOnClickListener {
            Sub.open(context)
            superDismiss()
        }
    }

    override fun show() {
        // Returns early for a destroyed activity, before the listener is registered, so nothing
        // needs cleaning up.
        if (AssertUtil.activityDestroy(mContext)) return
        WindowUtil.fixWindow(window!!)
        super.show()
        AdUtils.addLoadSuccessListener(this)
        // Shown green only when a video or an interstitial is ready. onAdLoadSuccess turns it green later
        // once a video loads.
        findViewById<View>(R.id.fl_video)
            .setBackgroundResource(if (ads.hasAd(com.ixtafen.sdkx.AdType.VIDEO) || ads.hasAd(
                    com.ixtafen.sdkx.AdType.INTERSTITIAL)
            ) R.drawable.bg_rate_green_btn else R.drawable.bg_radius_e2e2e2)
        startAnimation(true)
    }
}
