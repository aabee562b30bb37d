/*
 * Drives the ad SDK through a presenter-based activity's lifecycle. Each SDKAgent call is guarded
 * by the same check: the app-wide analytics flag and the overridable isAdEnabled. initAdSdk runs
 * onBeforeAdInit, then SDKAgent.onCreate, and calls onAdSdkReady when the SDK's callback reports
 * onEnd.
 */
package com.zaldelia.lib.ixtafen.ui

import android.os.Bundle
import com.ew.sdk.InitCallback
import com.ew.sdk.SDKAgent
import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter
import com.zaldelia.rxlife.ui.RxBaseActivity

abstract class EWRxAdActivity<P : BaseRxPresenter<*>> : RxBaseActivity<P>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs inside a subclass's super.onCreate, so isAdEnabled and onBeforeAdInit see only
        // state set before that call.
        if (IxtafenApplication.isAnalyticsEnabled() && isAdEnabled()) {
            initAdSdk()
        }
    }

    /**
     * It is public, so a subclass can start the SDK later if onCreate skipped it.
     */
    fun initAdSdk() {
        onBeforeAdInit()
        SDKAgent.onCreate(this, object : InitCallback {
            override fun onStart() {}

            override fun onEnd() {
                onAdSdkReady()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (IxtafenApplication.isAnalyticsEnabled() && isAdEnabled()) {
            SDKAgent.onResume(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (IxtafenApplication.isAnalyticsEnabled() && isAdEnabled()) {
            SDKAgent.onPause(this)
        }
    }

    override fun onDestroy() {
        if (IxtafenApplication.isAnalyticsEnabled() && isAdEnabled()) {
            SDKAgent.onDestroy(this)
        }
        super.onDestroy()
    }

    open fun onAdSdkReady() {}

    /**
     * This is checked again in every lifecycle step, so the SDKAgent calls stay paired only if it
     * returns the same value for the whole activity lifetime.
     */
    open fun isAdEnabled(): Boolean = true

    open fun onBeforeAdInit() {}
}
