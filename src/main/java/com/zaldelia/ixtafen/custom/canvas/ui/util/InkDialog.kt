/*
 * Shows a dialog that slides up from the bottom and offers two ways to get ink: watching a
 * rewarded video or opening the subscription screen. show() checks the activity, sizes the window,
 * fills in the texts, registers for ad-load callbacks, plays the entry animation and subscribes to
 * bus events. Every close goes through the exit animation, and its end callback runs superDismiss,
 * which unregisters the ad listener and disposes the bus subscriptions. A rewarded video closes
 * the dialog through DismissAndFillInk, so ink is filled and the listener notified only after the
 * dialog is gone. A subscription event closes the dialog once the subscribed flag is set.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.AdjustConstant
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.ui.sub.Sub
import com.zaldelia.ixtafen.custom.canvas.util.ADLoadSuccessListener
import com.zaldelia.ixtafen.custom.canvas.util.AdUtils
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import io.reactivex.disposables.Disposable

/**
 * 墨水不足，跳转订阅界面
 */
class InkDialog(private val context: Activity, private val mListener: OnInkDialogListener) :
    BaseDialog(context, R.layout.dialog_add_ink), ADLoadSuccessListener {

    /**
     * Collects the bus subscription handles taken in show(), so destroy() can dispose them when
     * the dialog closes.
     */
    private val mDisposable by lazy(DisposableListFactory)

    companion object {

        /**
         * @param [context] Activity
         * @param [listener] 回调
         */
        fun show(context: Activity, listener: OnInkDialogListener) {
            // Creates a new dialog on each call, so each call shows a separate dialog.
            InkDialog(context, listener).show()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // An empty handler still consumes taps on the content, so they never reach the dismissing
        // background handler below.
        findViewById<View>(R.id.ll_root).setOnClickListener { }
        findViewById<View>(R.id.view_bg).setOnClickListener { dismiss() }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.fl_video).setOnClickListener { clickAd() }
        findViewById<View>(R.id.fl_sub).setOnClickListener { Sub.open(context) }
    }

    override fun show() {
        // Returns without showing if the activity is already destroyed.
        if (AssertUtil.activityDestroy(mContext))
            return
        WindowUtil.fixWindow(window!!, isFull = false)
        super.show()

        val msg = mContext.getString(R.string.cc_ink_empty_buy_tip)
        findViewById<AppCompatTextView>(R.id.tv_content).text = msg
        // "1" fills the format argument of the free-ink text.
        findViewById<AppCompatTextView>(R.id.tv_free).text =
            mContext.getString(R.string.cc_free_add_ink, "1")

        // Lets onAdLoadSuccess recolour the video button while the dialog is open; the listener is
        // removed again on close.
        AdUtils.addLoadSuccessListener(this)
        // Green when a video ad is ready now, grey otherwise; onAdLoadSuccess applies the same
        // rule later.
        if (ads.hasAd(AdType.VIDEO)) {
            findViewById<View>(R.id.fl_video).setBackgroundResource(R.drawable.bg_rate_green_btn)
        } else {
            findViewById<View>(R.id.fl_video).setBackgroundResource(R.drawable.bg_radius_e2e2e2)
        }

        startAnimation(true)

        // Only MSG_SUB_UP events pass the filter; onSubscribe stores each handle in mDisposable
        // for disposal on close.
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java).filter(SubscribeEventFilter)
                .compose(RxHelper.transformer()).safeSubscribe(object : ObserverImp<Any>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        LogUtils.err("onError",e.message)
                    }
                    override fun onNext(t: Any) {
                        super.onNext(t)
                        val event = t as RxBusEvent<*>
                        LogUtils.err("show",event.event)
                        if (event.event == EventConstant.MSG_SUB_UP) {
                            // Closes only if the subscribed flag is true when the event arrives.
                            if (AdConfig.IS_SUBSCRIBE.value) {
                                dismiss()
                            }
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        mDisposable.add(d)
                    }
                })
    }

    /**
     * 看广告获取墨水
     */
    private fun clickAd() {
        // Without a loaded video ad the tap does nothing.
        if (ads.hasAd(AdType.VIDEO)) {
            ads.showAd(AdType.VIDEO) {
                // Only a REWARD result grants ink; any other result leaves the dialog open with no
                // ink added.
                if(it == AdResult.REWARD) {
                    sdkX.trackEvent(EventEndPoint.ADJUST, "u6p636", null)
                    sdkX.trackEvent(EventEndPoint.ADJUST, "bli7p2", null)
                    AdjustConstant.videoInkMax(SPConfig.getMaxInk())
                    // Plays the exit animation, then DismissAndFillInk closes the dialog and fills
                    // the ink, in that order.
                    startAnimation(false, DismissAndFillInk(this))
                }
            }
        }
    }


    /**
     * Closing first plays the exit animation, and the real dismissal waits for its end. If an exit
     * animation is already running, startAnimation returns early, so a repeated close request adds
     * no second callback.
     */
    override fun dismiss() {
        AdUtils.removeLoadSuccessListener(this)
        startAnimation(false){ superDismiss() }
    }

    /**
     * Also reached from the reward path, which skips dismiss(), so it removes the ad listener
     * itself before closing and disposing the subscriptions.
     */
    internal fun superDismiss() {
        AdUtils.removeLoadSuccessListener(this)
        super.dismiss()
        destroy()
    }
    /**
     * Saves the filled ink before telling the listener, so the listener sees the new value.
     */
    internal fun fillInk() {
        SPConfig.fillInk()
        mListener.onInkAddResult()
    }

    private fun destroy() {
        mDisposable.forEach {
            if (!it.isDisposed)
                it.dispose()
        }
    }

    /**
     * 显示动画
     * @param isShow 为true显示
     */
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        // The panel is kept invisible until the posted block runs, so the entry animations start
        // only after layout. Both are attached with setAnimation and begin when the views next
        // draw.
        if (isShow) {
            val viewGroup = findViewById<View>(R.id.fl)
            viewGroup.visibility = View.INVISIBLE
            viewGroup.post {
                viewGroup.visibility = View.VISIBLE
                findViewById<View>(R.id.view_bg).setAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.alpha_enter_anim))
                AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                        .apply {
                            interpolator = springInterpolator
                            duration = AnimationConstant.ANIMATION_DURATION
                            findViewById<View>(R.id.ll_root).setAnimation(this)
                        }
            }
        } else {
            // Returns without starting the exit or calling end if ll_root is still animating.
            findViewById<View>(R.id.ll_root)!!.let { view ->
                if (animationRunning(view))
                    return
                findViewById<View>(R.id.view_bg).startAnimation(
                        AnimationUtils.loadAnimation(
                                mContext,
                                R.anim.alpha_exit_anim
                        ).apply { duration = AnimationConstant.ANIMATION_DURATION })
                AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
                        .apply {
                            interpolator = springInterpolator
                            duration = AnimationConstant.ANIMATION_DURATION
                            // end runs when the panel slide-out finishes, not when the background
                            // fade finishes.
                            setAnimationListener(object : AnimationListenerImp {
                                override fun onAnimationEnd(p0: Animation?) {
                                    super.onAnimationEnd(p0)
                                    end?.invoke()
                                }
                            })
                            view.startAnimation(this)
                        }
            }
        }
    }

    /**
     * Called on each ad load while registered, whatever its type; it re-checks video availability
     * and recolours the button with the same rule as show().
     */
    override fun onAdLoadSuccess(ad: Ad) {
        if (ads.hasAd(AdType.VIDEO)) {
            findViewById<View>(R.id.fl_video).setBackgroundResource(R.drawable.bg_rate_green_btn)
        } else {
            findViewById<View>(R.id.fl_video).setBackgroundResource(R.drawable.bg_radius_e2e2e2)
        }
    }
}
