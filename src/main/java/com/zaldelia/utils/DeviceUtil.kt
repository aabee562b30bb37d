package com.zaldelia.utils

import android.content.Context

object DeviceUtil {

    /**
     * The application context given to init; FileUtils resolves relative paths with it.
     */
    internal lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * The versionName of the app, or an empty string when the manifest has none.
     */
    fun getAppVersion(): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
