/*
 * Shows a modal result dialog that plays a Lottie success or failure animation with a tip text,
 * then closes itself after a delay. When hasLoad is set, a looping loading animation runs first,
 * and each loop checks whether finishComplete, finishFail or directDismiss has stored a result
 * before handing over to complete. Animation parsing and the close timer are both Rx subscriptions
 * kept in one list, which superDismiss disposes before the window closes and the listener hears
 * the result. Every close runs the exit animation first, and back or tap only close the dialog
 * once the result animation ends or fails to load.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.animation.Animator
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.imp.AnimationListenerImp
import com.zaldelia.utils.imp.AnimatorImp
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class CompleteDialog
constructor(
    context: Context,
    isComplete: Boolean,
    private val tipId: IntArray,
    private val hasLoad: Boolean = false,
    /**
     * Dialog callback
     */
    private val mListener: OnCompleteDialogListener? = null,
    private val completeJson: String = ResConstant.ANIMATION_JSON_FINISH,
    private val failJson: String = ResConstant.ANIMATION_JSON_FAIL) : BaseDialog(context, R.layout.dialog_complete), OnCompleteControl {

    // Holds every parse and timer subscription so superDismiss can dispose them; created on first
    // use by DisposableListFactory.
    private val mDisposable: MutableList<Disposable> by lazy(DisposableListFactory)
    // Set by directDismiss so complete closes at once instead of playing the result animation.
    private var isDirectDismiss = false
    // False until the result animation ends or fails to load; gates the back key and the tap
    // outside the content.
    internal var mCanClose = false
    // Close delay in ms used when the result animation cannot be parsed.
    internal var mAnimationFailDelayCloseTime = 1500L
    // Delay used when the loading loop hands over to complete; finishComplete and finishFail
    // overwrite it.
    internal var mDelayCloseTime = 300L
    internal var mResult = isComplete
    // With hasLoad both start false, so a result is only stored until a loading loop repeat, or a
    // failed loading parse, allows the result animation.
    internal var mCanShowCompleteAnimation = !hasLoad
    internal var mHasResult = !hasLoad

    // Optional hooks for window styling and for learning the result after the dialog closes.
    interface OnCompleteDialogListener {

        /**
         * true：black，false：white
         */
        fun isMenuTextBlack() = true

        /**
         * 当Dialog dismiss后的回调
         */
        fun onDismiss(result: Boolean): Unit {}
        fun isHideNavigation(): Boolean = false
    }


    companion object {
        /**
         * Each open builds the dialog, shows it and returns it as its control interface; this one
         * forwards with hasLoad false.
         */
        fun open(context: Context,
                 isComplete: Boolean,
                 tipId: Int,
                 listener: OnCompleteDialogListener? = null): OnCompleteControl {
            return open(context, isComplete, intArrayOf(tipId), false, listener)
        }

        fun open(context: Context,
                 isComplete: Boolean,
                 tipId: Int,
                 listener: OnCompleteDialogListener? = null,
                 completeJson: String): OnCompleteControl {
            val dialog = CompleteDialog(context, isComplete, intArrayOf(tipId), false, listener, completeJson)
            dialog.show()
            return dialog
        }

        fun open(context: Context,
                 isComplete: Boolean,
                 tipId: IntArray,
                 hasLoad: Boolean = false,
                 listener: OnCompleteDialogListener? = null): OnCompleteControl {
            val dialog = CompleteDialog(context, isComplete, tipId, hasLoad, listener)
            dialog.show()
            return dialog
        }
    }


    // Stores the result, then, if allowed, plays the outcome animation once, arms the close timer
    // when it ends and sets the tip text. While the loading loop still blocks it, only the result
    // is stored and the loop's repeat handler calls back here with mResult.
    internal fun complete(result: Boolean, delayCloseTime: Long = 300L) {
        mHasResult = true
        mResult = result
        if (!mCanShowCompleteAnimation) return
        if (isDirectDismiss) {
            dismiss()
            return
        }
        val view = findViewById<LottieAnimationView>(R.id.lottie_av)
        loadJsonAnimation(if (result) completeJson else failJson) {
            if (it != null) {
                // Removes the loading loop's listener so its repeat handler cannot call complete
                // again.
                view.removeAllAnimatorListeners()
                view.addAnimatorListener(object : AnimatorImp() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mCanClose = true
                        startTask(delayCloseTime)
                    }
                })
                view.repeatCount = 0
                view.setComposition(it)
                view.playAnimation()
            } else {
                mCanClose = true
                startTask(mAnimationFailDelayCloseTime)
            }
        }
        val tvContent = findViewById<AppCompatTextView>(R.id.tv_content)
        // One id serves both outcomes; otherwise index 1 is the success text and index 2 the
        // failure text, e.g. ids [a, b, c] with result false shows c.
        tvContent.text = mContext.getString(if (tipId.size == 1) tipId[0] else if (result) tipId[1] else tipId[2])
    }

    // Parses a Lottie JSON asset asynchronously, keeps the subscription for disposal and passes
    // the composition, or null on failure, to end.
    private fun loadJsonAnimation(jsonPath: String, end: (LottieComposition?) -> Unit) {
        LottieAnimationUtil.parserJsonAnim(mContext, jsonPath
                , object : OnParserSubscriber<LottieComposition>() {

            override fun onParserFail(e: Throwable) {
                end(null)
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposable.add(d)
            }

            override fun onParserSuccess(data: LottieComposition) {
                end(data)
            }
        })
    }

    // True plays the enter animation and starts the loading or result stage; false plays the exit
    // animation and calls end when it finishes.
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            val view = findViewById<View>(R.id.fl)
            view.visibility = View.INVISIBLE
            // The content stays invisible until this posted block runs.
            view.post {
                view.visibility = View.VISIBLE
                // Consumes taps on the content so only taps on fl, outside it, can close the
                // dialog.
                findViewById<View>(R.id.ll_root).setOnClickListener {
                    //prevent click
                }
                view.setOnClickListener {
                    if (mCanClose) dismiss()
                }
                val set = AnimationSet(true)
                set.addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim))
                set.addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim))
                set.duration = 300L
                findViewById<View>(R.id.ll_root).animation = set
                val lottieView = findViewById<LottieAnimationView>(R.id.lottie_av)
                if (hasLoad) {
                    loadJsonAnimation(ResConstant.ANIMATION_JSON_LOADING) {
                        if (it != null) {
                            //如果有回调需要根据结果判断是否要加载complete动画
                            lottieView.addAnimatorListener(object : AnimatorImp() {
                                // Once a result is stored, pauses the loading animation, unlocks
                                // complete and replays it with the saved result and delay.
                                override fun onAnimationRepeat(animation: Animator) {
                                    super.onAnimationRepeat(animation)
                                    if (mHasResult) {
                                        lottieView.pauseAnimation()
                                        mCanShowCompleteAnimation = true
                                        complete(mResult, mDelayCloseTime)
                                    }
                                }
                            })
                            lottieView.repeatCount = LottieDrawable.INFINITE
                            lottieView.repeatMode = LottieDrawable.RESTART
                            lottieView.setComposition(it)
                            lottieView.playAnimation()
                        } else {
                            // No loading animation, so the next finish call plays its result
                            // directly.
                            mCanShowCompleteAnimation = true
                        }
                    }
                } else {
                    complete(mResult, mDelayCloseTime)
                }
            }
        } else {
            val view: View = findViewById(R.id.ll_root)
            // A running exit animation means a close is already under way, so repeated dismiss
            // calls are ignored.
            if (view.animationRunning()) return
            val set = AnimationSet(true)
            set.addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_exit_anim))
            set.addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim))
            set.duration = 300L
            set.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationStart(animation: Animation?) {
                    super.onAnimationStart(animation)
                }

                override fun onAnimationRepeat(animation: Animation?) {
                    super.onAnimationRepeat(animation)
                }

                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }

            })
            view.startAnimation(set)
        }
    }

    // Calls dismiss after delay ms; the subscription is kept so superDismiss cancels it if the
    // user closes first.
    internal fun startTask(delay: Long) {
        Observable.timer(delay, TimeUnit.MILLISECONDS).compose(RxHelper.transformer()).safeSubscribe(object : ObserverImp<Long>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposable.add(d)
            }

            override fun onComplete() {
                super.onComplete()
                dismiss()
            }
        })
    }

    // Disposes pending parses and timers so none fires on a closed dialog, closes the window, then
    // reports mResult.
    private fun superDismiss() {
        mDisposable.forEach {
            if (!it.isDisposed) it.dispose()
        }
        super.dismiss()
        mListener?.onDismiss(mResult)
    }

    // Closes without the result animation; while a loading loop is still running, the close waits
    // for its next repeat.
    override fun directDismiss(result: Boolean) {
        isDirectDismiss = true
        mResult = result
        complete(result, mDelayCloseTime)
    }

    // The window only closes in superDismiss, after the exit animation ends.
    override fun dismiss() {
        startAnimation(false) {
            superDismiss()
        }
    }

    // The delay is remembered for a loading loop that hands over later; e.g. finishComplete(500)
    // plays success, waits 500 ms, then runs the 300 ms exit animation.
    override fun finishComplete(delayCloseTime: Long) {
        mDelayCloseTime = delayCloseTime
        complete(true, delayCloseTime)
    }

    override fun finishFail(delayCloseTime: Long) {
        mDelayCloseTime = delayCloseTime
        complete(false, delayCloseTime)
    }

    override fun onInitListener() {
        super.onInitListener()
        // Returning true consumes the back key until mCanClose is set.
        setOnKeyListener { _, keyCode, _ ->
            !mCanClose && keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun show() {
        // Nothing is shown for a destroyed activity; without a listener both window flags are
        // false, although the interface default for menu text is true.
        if (AssertUtil.activityDestroy(mContext)) return
        WindowUtil.fixWindow(window!!, isBackText = mListener?.isMenuTextBlack() ?: false,
                isHideNavigation = mListener?.isHideNavigation() ?: false)
        super.show()
        startAnimation(true)
    }
}
