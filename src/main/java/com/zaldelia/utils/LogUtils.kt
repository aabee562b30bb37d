package com.zaldelia.utils

import android.util.Log

object LogUtils {

    private const val TAG = "LogUtils"

    private var mDebug = false

    /**
     * Turns logging on or off; it is off until this is called with true.
     */
    fun isDebug(debug: Boolean) {
        mDebug = debug
    }

    /**
     * Logs the values, joined by spaces, at error level while debug is on.
     */
    fun err(vararg msg: Any?) {
        if (mDebug) {
            Log.e(TAG, msg.joinToString(" "))
        }
    }
}
