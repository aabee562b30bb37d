/*
 * Shows a share chooser that animates in and lets the user pick TikTok, saving to the device, or
 * more. The choice then opens MediaSharedDialog with the same constructor data plus the chosen
 * type. The TikTok and save choices first set mClickType and open SDPermissionActivity. The
 * permission result comes back over RxBus, and eventListener routes it by mClickType, so each
 * click must set the type before the activity opens. RxJava subscriptions are collected in
 * mDisposable and disposed in destroy when the dialog closes through superDismiss.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.content.Context
import android.media.MediaCodecList
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.CodeConstant
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.imp.AnimationListenerImp
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

class ShareSelectDialog(
    context: Context, private val drawData: DrawData?,
    private val isRecycler: Boolean,
    private val drawWater: Boolean,
    private val userName: String?,
    private val isNetRes: Boolean,
    private val workKey: String?,
    private val tid: String?,
    private val preImagePath: String,
    private val dataPath: String
) :
    BaseDialog(context, R.layout.dialog_share_select) {

    /**
     * Holds subscriptions from both checkSupport and eventListener, so destroy can cancel them
     * together.
     */
    private val mDisposable: MutableList<Disposable> by lazy {
        mutableListOf<Disposable>()
    }

    /**
     * Starts as LOCATION, is overwritten by each share click, and is read later when the
     * permission result arrives.
     */
    private var mClickType = MediaSharedType.LOCATION


    override fun show() {
        sdkX.trackEvent(EventEndPoint.ADJUST, if (isNetRes) "3p80pd" else "co1jvv", null)
        WindowUtil.fixWindow(window!!, isFull = false)
        super.show()
        // The RxBus listener is attached on every show, so a permission result is only handled
        // while some showing dialog has subscribed.
        eventListener()
        // The callback may run at once from the cached value or later from the emission, so
        // tv_tiktok's visibility can change after the dialog is on screen.
        checkSupport { canEncode ->
            findViewById<View>(R.id.tv_tiktok).visibility = if (canEncode) View.VISIBLE else View.GONE
        }
        startAnimation(true)
    }

    private fun checkSupport(onSupportEncode: (canEncode: Boolean) -> Unit) {
        // the support result is cached for one hour
        if (System.currentTimeMillis() - ShareSelect.check_support_time < 1000 * 60 * 60) {
            onSupportEncode(ShareSelect.isSupport)
            return
        }
        // The time is recorded before the check finishes, so a dialog opened in the meantime reads
        // the current ShareSelect.isSupport instead of starting a second check.
        ShareSelect.check_support_time = System.currentTimeMillis()
        object :
            RxJavaCreate<Boolean>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Kept so destroy can cancel the check if the dialog closes before it emits.
                mDisposable.add(d)
            }

            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                // Queries the codec list and then emits true; onNext stores it in the shared
                // ShareSelect.isSupport and passes it to the callback.
                MediaCodecList.getCodecCount()
                emitter.onNext(true)
            }

            override fun onNext(aBoolean: Boolean) {
                super.onNext(aBoolean)
                ShareSelect.isSupport = true
                onSupportEncode(aBoolean)
            }
        }
    }

    private fun eventListener() {
        val observable = RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
        observable.filter { event ->
            event.event == EventConstant.MSG_SD_REQUEST_PERMISSIONS_RESULT
        }
            .safeSubscribe(object : ObserverImp<Any>() {
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    mDisposable.add(disposable)
                }

                override fun onNext(t: Any) {
                    super.onNext(t)
                    // The cast is safe because the upstream filter lets only RxBusEvent instances
                    // with this event through.
                    if ((t as RxBusEvent<*>).event == EventConstant.MSG_SD_REQUEST_PERMISSIONS_RESULT) {
                        // The permission result is routed by the last clicked type. MORE never
                        // asks for permission, so its branch does nothing.
                        when(mClickType){
                            MediaSharedType.TIKTOK ->{
                                clickTiktok()
                            }
                            MediaSharedType.LOCATION -> {
                                clickSaveLocation()
                            }
                            MediaSharedType.MORE -> {}
                        }
                    }
                }
            })
    }


    override fun onInitListener() {
        super.onInitListener()
        // A no-op listener makes ll_root consume its own taps, so they don't fall through to views
        // beneath it.
        findViewById<View>(R.id.ll_root).setOnClickListener {
        }

        // Goes through the overridden dismiss, so tapping the background plays the exit animation
        // before closing.
        findViewById<View>(R.id.view_bg).setOnClickListener {
            dismiss()
        }
        //tiktok
        findViewById<View>(R.id.tv_tiktok)
            .setOnClickListener {
                mClickType = MediaSharedType.TIKTOK
                SDPermissionActivity.open(mContext, CodeConstant.SHARE_PERMISSION_SD_CODE, EventConstant.MSG_SD_REQUEST_PERMISSIONS_RESULT)
            }
        findViewById<View>(R.id.tv_shared_location)
            .setOnClickListener {
                mClickType = MediaSharedType.LOCATION
                SDPermissionActivity.open(mContext, CodeConstant.SHARE_PERMISSION_SD_CODE, EventConstant.MSG_SD_REQUEST_PERMISSIONS_RESULT)
            }

        findViewById<View>(R.id.tv_shared_more)
            .setOnClickListener {
                mClickType = MediaSharedType.MORE
                // MORE skips the permission round trip and goes straight to the exit animation and
                // the next dialog.
                startAnimation(false) {
                    superDismiss()
                    showMediaDialog(MediaSharedType.MORE)
                }
            }
    }

    private fun clickTiktok() {
        startAnimation(false) {
            superDismiss()
            showMediaDialog(MediaSharedType.TIKTOK)
        }
    }

    private fun clickSaveLocation() {
        startAnimation(false) {
            superDismiss()
            showMediaDialog(MediaSharedType.LOCATION)
        }
    }

    /**
     * Logs a tracking event for the chosen type, then shows MediaSharedDialog; callers run it
     * after superDismiss, so this dialog is already closed.
     */
    internal fun showMediaDialog(sharedType: MediaSharedType) {
        sdkX.trackEvent(
            EventEndPoint.ADJUST, when (sharedType) {
                MediaSharedType.LOCATION -> {
                    "rv7dg2"
                }
                MediaSharedType.TIKTOK -> "zefam2"
                MediaSharedType.MORE -> "x3a1y9"
            }, null
        )
        MediaSharedDialog(
            mContext,
            drawData,
            isRecycler,
            drawWater,
            userName,
            sharedType,
            isNetRes,
            workKey,
            tid,
            preImagePath,
            dataPath
        ).show()
    }

    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            // The container stays invisible until the posted runnable runs, so nothing is drawn
            // unanimated before the enter animations are attached.
            findViewById<View>(R.id.fl).apply {
                visibility = View.INVISIBLE
                post {
                    visibility = View.VISIBLE
                    this@ShareSelectDialog.findViewById<View>(R.id.view_bg).apply {
                        AnimationUtils.loadAnimation(
                            mContext,
                            R.anim.alpha_enter_anim
                        )
                            .run {
                                setAnimation(this)
                            }
                    }
                    this@ShareSelectDialog.findViewById<View>(R.id.ll_root).apply {
                        AnimationUtils.loadAnimation(
                            mContext,
                            R.anim.enter_from_bottom
                        ).run {
                            interpolator = springInterpolator
                            duration = AnimationConstant.ANIMATION_DURATION
                            setAnimation(this)
                        }
                    }
                }
            }
        } else {
            val rootView = findViewById<View>(R.id.ll_root)!!
            // If ll_root is still animating, the call returns without starting the exit and
            // without running end, so repeated taps don't restart it.
            if (rootView.animationRunning()) {
                return
            }
            val view_bg = findViewById<View>(R.id.view_bg)
            //bg
            AnimationUtils.loadAnimation(
                mContext,
                R.anim.alpha_exit_anim
            )
                .run {
                    // Both exit animations use 300 ms, so the background fade and the panel slide
                    // end together.
                    duration = 300
                    view_bg.startAnimation(this)
                }
            //rootView
            AnimationUtils.loadAnimation(
                mContext,
                R.anim.exit_from_bottom
            ).apply {
                interpolator = springInterpolator
                duration = 300
                setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        // end runs only after the panel has slid out, which is where callers close
                        // the dialog and chain the next one.
                        end?.invoke()
                    }
                })
            }.run {
                rootView.startAnimation(this)
            }
        }
    }

    /**
     * Calls BaseDialog.dismiss directly, skipping the animated override, then disposes the
     * subscriptions; it is meant to run from an exit animation's end callback.
     */
    internal fun superDismiss() {
        super.dismiss()
        destroy()
    }

    /**
     * Every dismissal made through this method plays the exit animation first and closes only when
     * it ends.
     */
    override fun dismiss() {
        startAnimation(false) {
            superDismiss()
        }
    }

    private fun destroy() {
        // Entries already disposed are skipped; the list itself is left as it is.
        for (bean in mDisposable) {
            if (!bean.isDisposed) {
                bean.run {
                    dispose()
                }
            }
        }
    }
}
