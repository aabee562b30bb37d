package com.zaldelia.utils

import android.content.Context
import kotlin.math.min

/**
 * Screen size and density of the application's display.
 * init must run first (MainApplication.onCreate). The values are read from the application
 * resources on each call, so they follow rotation.
 */
object ScreenUtils {

    /**
     * A screen whose short side is at least this many dp counts as a pad.
     */
    private const val PAD_MIN_SHORT_SIDE_DP = 600

    private lateinit var mContext: Context

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    /**
     * dp to px, not rounded: density 3 gives dip2px(34f) = 102f.
     */
    @JvmStatic
    fun dip2px(dp: Float): Float {
        return dp * mContext.resources.displayMetrics.density
    }

    fun getScreenWidth(): Int {
        return mContext.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(): Int {
        return mContext.resources.displayMetrics.heightPixels
    }

    /**
     * A pad is a screen whose short side is at least 600dp.
     */
    fun isPad(): Boolean {
        val metrics = mContext.resources.displayMetrics
        return min(metrics.widthPixels, metrics.heightPixels) / metrics.density >= PAD_MIN_SHORT_SIDE_DP
    }
}
