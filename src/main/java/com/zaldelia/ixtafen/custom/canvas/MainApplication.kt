/*
 * Sets up process-wide services when the application starts, and keeps the instance for global
 * access through appContext. attachBaseContext installs multidex before onCreate runs. onCreate
 * stores the instance, sizes the downloader's pool and buffer from processor count and memory
 * state, and starts storage, logging and ad components. It then creates two cache directories and
 * registers default pull-to-refresh header and footer factories.
 */
package com.zaldelia.ixtafen.custom.canvas

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex

import com.zaldelia.download.handler.Downloader
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.AppConfig
import com.zaldelia.ixtafen.custom.canvas.nativead.NativeAdPresenter
import com.zaldelia.ixtafen.custom.canvas.ui.view.DefaultFootView
import com.zaldelia.ixtafen.custom.canvas.util.AdUtils
import com.zaldelia.ixtafen.custom.canvas.util.isSystemInLowMemory
import com.zaldelia.utils.DeviceUtil
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

import io.paperdb.Paper

import kotlin.math.max

@SuppressLint("StaticFieldLeak")
class MainApplication : Application() {
    companion object {
        /**
         * Throws NullPointerException if read before onCreate has stored the instance.
         */
        val appContext: Context get() = instance!!
        private var instance: Context? = null
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        ScreenUtils.init(this)
        DeviceUtil.init(this)
        // Pool size is at least 4, then capped at 3 under low memory or at 6 otherwise. With 8
        // cores and normal memory, max(4,8)=8 is capped to 6. With 2 cores and low memory,
        // max(4,2)=4 is capped to 3.
        Downloader.setMaxPoolCount(max(4, Runtime.getRuntime().availableProcessors())
                .coerceAtMost(if (isSystemInLowMemory(this)) 3 else 6))
        // The read/write buffer is 2048 bytes under low memory and 8192 bytes otherwise.
        Downloader.setRWByteSize(if (isSystemInLowMemory(this)) 2 * 1024 else 8 * 1024)
        Paper.init(this)

        LogUtils.isDebug(AppConfig.APP_DEBUG)

        // Ad config receives the application before the ad listener and native ad presenter are
        // initialised.
        AdConfig.setApplication(this)
        AdUtils.initAdListener()
        NativeAdPresenter.init()

        FileUtils.createDirectory("db_cache_data")
        FileUtils.createDirectory("db_pid_image_id_cache")

        initSmartRefresh()
    }

    private fun initSmartRefresh() {
        // These creators run each time a refresh layout needs a header or footer, so registering
        // them here covers every layout created later.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            //全局设置（优先级最低）
            layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white) //全局设置主题颜色
            layout.setHeaderTriggerRate(0.7f)
            MaterialHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, _: RefreshLayout ->
            DefaultFootView(context, null, 0)
        }
    }
}
