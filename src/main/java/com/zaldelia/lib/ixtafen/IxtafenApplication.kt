/*
 * Sets up app-wide state and third-party SDKs once per process: onCreate stores the context and
 * flags in the companion, configures the ad SDK, Umeng and Adjust, and then runs AppInitializer.
 * Subclasses must supply isDebugBuild and may override the resource-backed getters for channel,
 * keys and zone id. The companion values are written only in onCreate, so they keep their defaults
 * until then. Adjust sessions follow every activity through a registered lifecycle callback.
 */
package com.zaldelia.lib.ixtafen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ew.sdk.BaseApplication
import com.ew.sdk.SDKAgent
import com.zaldelia.lib.ixtafen.startup.AppInitializer
import com.umeng.commonsdk.UMConfigure

abstract class IxtafenApplication : BaseApplication() {

    companion object {

        /**
         * This is lateinit, so getContext() throws UninitializedPropertyAccessException if it is
         * called before onCreate assigns it.
         */
        private lateinit var APPCONTEXT: Context
        private var DEBUG: Boolean = false
        /**
         * These defaults hold until onCreate runs: isDebug() returns false and
         * isAnalyticsEnabled() returns true.
         */
        private var ANALYTICS_ENABLED: Boolean = true
        private val HANDLER = Handler()

        /**
         * 判断是否是DEBUG模式
         */
        fun isDebug() = DEBUG

        fun isAnalyticsEnabled() = ANALYTICS_ENABLED

        /**
         * 获取APP的Context, 在Application初始化后使用
         */
        fun getContext(): Context = APPCONTEXT
    }

    override fun onCreate() {
        super.onCreate()

        APPCONTEXT = this
        // DEBUG must be assigned here because SDKAgent.setDebug reads it a few lines below.
        DEBUG = isDebugBuild()
        ANALYTICS_ENABLED = isAnalyticsEnabledByDefault()

        SDKAgent.setDebug(DEBUG)
        SDKAgent.autoShowPolicy(false)
        SDKAgent.setTransparentNavBar(true)
        SDKAgent.setHomeShowInterstitial(false)
        SDKAgent.setUnityZoneId(getUnityZoneId())
        SDKAgent.setVersionCheckEnable(false)
        UMConfigure.init(this, getUmengAppKey(), getStoreChannel(), UMConfigure.DEVICE_TYPE_PHONE, null)
        // The environment is always production, whatever DEBUG is, and APPCONTEXT must already be
        // assigned above.
        val adjustConfig = AdjustConfig(
            APPCONTEXT,
            getAdjustToken(),
            AdjustConfig.ENVIRONMENT_PRODUCTION
        )
        Adjust.onCreate(adjustConfig)
        // The callback is registered on the Application, so it fires for every activity, not only
        // those extending the ui base classes.
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())

        // 执行初始化任务
        AppInitializer.init()
    }

    open fun getStoreChannel(): String {
        return getString(R.string.store_channel)
    }

    open fun getUmengAppKey(): String {
        return getString(R.string.umeng_sdk_key)
    }

    open fun getUnityZoneId(): String {
        return getString(R.string.unity_zone_id)
    }

    open fun getAdjustToken(): String {
        return getString(R.string.adjust_token)
    }

    /**
     * 是否在Activity中启用SDK
     */
    open fun isAnalyticsEnabledByDefault() = true

    /**
     * 是否是DEBUG模式
     */
    abstract fun isDebugBuild(): Boolean

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Called after super because installation needs the attached base context.
        MultiDex.install(this)
    }

    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            // Only pause and resume reach Adjust, so switching activities gives a pause from the
            // old one, then a resume from the new one.
            Adjust.onPause()
        }

        override fun onActivityStarted(activity: Activity) {
            // Not In Use
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Not In Use
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // Not In Use
        }

        override fun onActivityStopped(activity: Activity) {
            // Not In Use
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Not In Use
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }
    }
}
