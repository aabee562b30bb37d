/*
 * Shows a rule dialog whose close button stays locked during a countdown. show sizes the window
 * full screen, shows the dialog, starts an RxJava timer and plays the enter animations. Each timer
 * tick relabels the OK button, and completion sets canClose and restyles the button. Until then
 * the back key, the background and the OK button do nothing. dismiss plays the exit animations
 * first, and only when they end does it close the dialog and dispose the timer subscriptions held
 * in mDisposable.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.AppCompatTextView

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.imp.AnimationListenerImp

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 打开时间，倒计时，关闭时间，关闭按钮状态，关闭事件
 */
class InkRuleDialog(context: Context): BaseDialog(context,R.layout.dialog_rule_ink) {

    /**
     * Collects every subscription made in show so that destroy can cancel the timer if the dialog
     * closes early.
     */
    private val mDisposable: MutableList<Disposable> by lazy(DisposableListFactory)

    /**
     * Disposes only the entries not yet disposed, so calling it after the timer has completed is
     * harmless.
     */
    private fun destroy(){
        for(dispose in mDisposable){
            if(!dispose.isDisposed){
                dispose.dispose()
            }
        }
    }

    companion object{
        fun show(context: Context){
            InkRuleDialog(context).show()
        }
    }

    /**
     * Stays false until the countdown completes; the key and click listeners check it before
     * allowing the dialog to close.
     */
    private var canClose: Boolean = false

    /**
     * With isShow true it plays the enter animations. Otherwise it plays the exit animations and
     * calls end when the content slide-out finishes, so end never runs if this call returns early.
     */
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null){
        if(isShow){
            val fl = findViewById<View>(R.id.fl)
            fl.visibility = View.INVISIBLE
            // The container is hidden and then revealed inside post, so the animations are
            // attached only once the views are laid out and the content does not appear before it
            // slides in.
            fl.post{
                fl.visibility = View.VISIBLE
                var tempAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                findViewById<View>(R.id.view_bg).animation = tempAnim
                tempAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                tempAnim.interpolator = springInterpolator
                tempAnim.duration = AnimationConstant.ANIMATION_DURATION
                findViewById<View>(R.id.ll_root).animation = tempAnim
            }
        } else {
            val llRoot = findViewById<View>(R.id.ll_root)
            // If the content is still animating, the call returns without calling end, so a
            // repeated dismiss does nothing.
            if(animationRunning(llRoot)){
                return
            }
            val viewBg = findViewById<View>(R.id.view_bg)
            var tempAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            tempAnim.duration = AnimationConstant.ANIMATION_DURATION
            viewBg.startAnimation(tempAnim)

            tempAnim = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            tempAnim.interpolator = springInterpolator
            tempAnim.duration = AnimationConstant.ANIMATION_DURATION
            tempAnim.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }
            })
            llRoot.startAnimation(tempAnim)
        }
    }

    override fun dismiss() {
        // super.dismiss runs inside the end callback, so the window stays up until the slide-out
        // has played.
        startAnimation(false){
            super.dismiss()
            destroy()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // Returning true consumes the key. While locked, the back key is swallowed and other keys
        // pass on; once unlocked, every key falls through to the dialog's default handling.
        setOnKeyListener { _, keyCode, event ->
            if (canClose){
                return@setOnKeyListener false
            }
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // 拦截内容区域的点击，避免触发背景关闭
        findViewById<View>(R.id.ll_root).setOnClickListener {
        }
        // Tapping the dimmed background closes the dialog, but only after the countdown.
        findViewById<View>(R.id.view_bg).setOnClickListener {
            if (!canClose){
                return@setOnClickListener
            }

            dismiss()
        }
        findViewById<View>(R.id.fl_ok).setOnClickListener {
            if (!canClose){
                return@setOnClickListener
            }

            dismiss()
        }
    }

    override fun show() {
        if(AssertUtil.activityDestroy(mContext)){
            return
        }
        // Window setup must happen before super.show attaches the window.
        WindowUtil.fixWindow(window!!, isFull = true)
        super.show()
        val countdown = CountdownInverter(3)
        // The first tick comes after 2 s and then one every second, and take(4) stops after four.
        // Through CountdownInverter(3), ticks 0,1,2,3 become 3,2,1,0, so the label reads (3) at 2
        // s and (0) at 5 s, and then onComplete unlocks closing.
        Observable.interval(2,1,TimeUnit.SECONDS)
            .take(4)
            .map(countdown)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverImp<Long>(){
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable.add(d)
                }

                override fun onNext(t: Long) {
                    super.onNext(t)
                    findViewById<AppCompatTextView>(R.id.tv_ok).text = "" + mContext.getString(R.string.cc_ok) + "(" + t + ")"
                }

                override fun onComplete() {
                    super.onComplete()
                    canClose = true
                    findViewById<AppCompatTextView>(R.id.tv_ok).text = mContext.getString(R.string.cc_ok)
                    findViewById<View>(R.id.fl_ok).setBackgroundResource(R.drawable.bg_radius_f5a623)
                }
            })
        startAnimation(true)
    }
}
