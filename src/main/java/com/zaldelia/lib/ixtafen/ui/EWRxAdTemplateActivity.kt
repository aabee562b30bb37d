/*
 * Applies the same ad-SDK lifecycle wiring as EWRxAdActivity to TemplateActivity, with no
 * presenter type and no Umeng calls. Each SDKAgent call depends on the analytics flag and
 * isAdEnabled. onBeforeAdInit runs before SDKAgent.onCreate, and onAdSdkReady runs once the
 * callback's onEnd fires.
 */
package com.zaldelia.lib.ixtafen.ui

import android.os.Bundle
import com.ew.sdk.InitCallback
import com.ew.sdk.SDKAgent
import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.rxlife.ui.TemplateActivity

abstract class EWRxAdTemplateActivity : TemplateActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (IxtafenApplication.isAnalyticsEnabled() && isAdEnabled()) {
            initAdSdk()
        }
    }

    /**
     * This is read on each lifecycle callback, so changing its result mid-lifetime leaves resume,
     * pause or destroy unmatched.
     */
    open fun isAdEnabled(): Boolean = true

    fun initAdSdk() {
        onBeforeAdInit()
        SDKAgent.onCreate(this, object : InitCallback {
            override fun onStart() {}

            override fun onEnd() {
                onAdSdkReady()
            }
        })
    }

    open fun onBeforeAdInit() {}

    open fun onAdSdkReady() {}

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

    /**
     * SDKAgent.onDestroy is called before super.onDestroy, while the activity is still intact.
     */
    override fun onDestroy() {
        if (IxtafenApplication.isAnalyticsEnabled() && isAdEnabled()) {
            SDKAgent.onDestroy(this)
        }
        super.onDestroy()
    }
}
