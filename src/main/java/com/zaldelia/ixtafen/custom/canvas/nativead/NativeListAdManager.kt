/*
 * Singleton that polls NativeAd.fetchAll until it returns ads. startScanAd stores the callback and
 * context and fetches at once. On an empty list it starts the TimeDowner, unless it is already
 * running, with a one-day span and a five-second step. Each onTimeChange fetches again. The first
 * non-empty list goes to the callback and stops the timer. A later startScanAd replaces the stored
 * callback.
 */
package com.zaldelia.ixtafen.custom.canvas.nativead

import android.annotation.SuppressLint
import android.content.Context
import com.ixtafen.nativead.NativeAd
import com.zaldelia.utils.time.TimeDowner
import com.zaldelia.utils.time.TimeListener

class NativeListAdManager : TimeListener {

    companion object {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = NativeListAdManager()

        /**
         * 检测时间周期为一天
         */
        private const val  SCAN_COUNT_TIME = 1000*60*60*24L
        private const val SCAN_ONCE = 5 * 1000L
    }

    private var mContext: Context? = null
    private var mScanResult : ((List<NativeAd>) -> Unit)? = null
    private var mTimeDowner = TimeDowner(this)

    override fun onTimeChange(countTime: Long, time: Long) {
        val list = NativeAd.fetchAll(mContext)
        if(list.isNotEmpty()) {
            mScanResult?.invoke(list)
            mTimeDowner.stop()
        }
    }

    override fun onTimeFinish() {
    }

    fun startScanAd(context: Context, scanResult: (List<NativeAd>) -> Unit) {
        mScanResult = scanResult
        // Application context, since this singleton outlives any activity.
        mContext = context.applicationContext
        val list = NativeAd.fetchAll(mContext)
        if(list.isNotEmpty()) {
            mScanResult?.invoke(list)
            mTimeDowner.stop()
        } else {
            if(!mTimeDowner.isStart()) {
                mTimeDowner.start(SCAN_COUNT_TIME, SCAN_ONCE)
            }
        }
    }
}
