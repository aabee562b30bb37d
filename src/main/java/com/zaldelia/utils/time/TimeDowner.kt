package com.zaldelia.utils.time

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Counts down, telling listener on the main thread: a tick at the start and every interval ms
 * after it with the time left, then onTimeFinish when none is left.
 */
class TimeDowner(private val listener: TimeListener) {

    private val mHandler = Handler(Looper.getMainLooper())
    private var mCountTime = 0L
    private var mInterval = 0L
    private var mEndTime = 0L
    private var mIsStart = false
    private var mGeneration = 0

    private val mTick = object : Runnable {
        override fun run() {
            if (!mIsStart) return
            val left = mEndTime - SystemClock.elapsedRealtime()
            if (left <= 0) {
                mIsStart = false
                listener.onTimeFinish()
            } else {
                val generation = mGeneration
                listener.onTimeChange(mCountTime, left)
                // The listener may have stopped or restarted the count.
                if (mIsStart && generation == mGeneration) {
                    mHandler.postDelayed(this, minOf(mInterval, left))
                }
            }
        }
    }

    /**
     * Starts counting countTime ms down from now, replacing a count that runs.
     */
    fun start(countTime: Long, interval: Long) {
        stop()
        mCountTime = countTime
        mInterval = interval
        mEndTime = SystemClock.elapsedRealtime() + countTime
        mGeneration++
        mIsStart = true
        mHandler.post(mTick)
    }

    /**
     * Stops the count; onTimeFinish is not called.
     */
    fun stop() {
        mIsStart = false
        mHandler.removeCallbacks(mTick)
    }

    fun isStart(): Boolean {
        return mIsStart
    }
}
