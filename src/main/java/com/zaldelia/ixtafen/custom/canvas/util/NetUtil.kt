package com.zaldelia.ixtafen.custom.canvas.util

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {

    /**
     * True when the device has a connected network of any kind.
     */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
