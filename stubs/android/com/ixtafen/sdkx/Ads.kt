// A stand-in for com.ixtafen.sdkx.Ads / ads of the maker's SDK (no ad network can be reached here), not
// the real thing: every ad is ready and completes at once, so that what the app does after an ad runs.
package com.ixtafen.sdkx

import android.content.res.Resources

val ads: Ads get() = Ads

object Ads {
    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun hasAd(type: AdType): Boolean = true

    /**
     * Shows the ad and ends it at once: a video reports its reward (REWARD), any other ad COMPLETE. A banner
     * stays until hideBanner and reports no result.
     */
    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null) {
        val ad = Ad(type)
        listener?.onAdShown(ad)
        if (type == AdType.BANNER) {
            return
        }
        if (type == AdType.VIDEO) {
            listener?.onAdRewarded(ad)
        }
        listener?.onAdClosed(ad)
        callback?.invoke(if (type == AdType.VIDEO) AdResult.REWARD else AdResult.COMPLETE)
    }

    /** No banner view is ever put on screen here, so there is none to take down. */
    fun hideBanner() {
    }

    /** The height of a standard banner, 50dp, in pixels. */
    fun getBannerHeight(): Int = (50 * Resources.getSystem().displayMetrics.density).toInt()
}
