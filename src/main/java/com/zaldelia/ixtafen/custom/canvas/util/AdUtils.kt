/*
 * Decides whether ads and the startup subscription offer may appear by combining local AdConfig
 * flags with online parameters from sdkX, and spaces out interstitials by time. initAdListener
 * connects the ads SDK callbacks. A loaded ad is passed to every registered ADLoadSuccessListener.
 * Closing a video, interstitial or splash ad stamps showInterstitialTime, which
 * canShowInterstitial and isShowBlockInterstitial compare against the online interval. All state
 * lives in this object and is shared across the app.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

object AdUtils {
    private val KEY_BANNER_AD = "banner_ad"
    private val KEY_INTERSTITIAL_AD = "interstitial_ad"
    private val KEY_VIDEO_TIPS = "video_tips"
    private val KEY_START_UP_SUB = "subscribe"
    /**
     * Millisecond timestamp of the last close of a video, interstitial or splash ad. A value of 0
     * means none has closed yet, which lets the first interstitial through.
     */
    private var showInterstitialTime: Long = 0
    /**
     * Global switch read by isShowInterstitialAd and isShowBanner, but not by isShowListAD.
     */
    var isCanShowAd = true
    /**
     * onAdLoaded calls listeners while iterating this live list, so a listener must not add or
     * remove listeners from inside onAdLoadSuccess.
     */
    internal val mAdLoadSuccessList = ArrayList<ADLoadSuccessListener>()

    /**
     * Checks permission flags only; the time gate is applied separately by canShowInterstitial.
     */
    fun isShowInterstitialAd(): Boolean {
        return isCanShowAd && !AdConfig.IS_SUBSCRIBE.getValue() && !AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue()
    }

    fun isShowListAD(): Boolean {
        return !AdConfig.IS_SUBSCRIBE.getValue() && !AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue()
    }


    /**
     * True only when IS_USE_SUB and IS_SUBSCRIBE are both false and the online value of subscribe
     * is "1", ignoring case.
     */
    fun isShowStartUpSub(): Boolean {
        val online = sdkX.getOnlineParam(KEY_START_UP_SUB)

        return if(!AdConfig.IS_USE_SUB.getValue() && !AdConfig.IS_SUBSCRIBE.getValue()) "1".equals(online, true)
        else false
    }

    fun resetInterstitialTime() {
        showInterstitialTime = System.currentTimeMillis()
    }

    /**
     * The interval comes from the online interstitial_ad value in seconds. A value of 0, including
     * a missing or unparsable one, falls back to 30000 ms, while 45 gives 45000 ms. Because of
     * abs, a clock set backwards also counts as elapsed time.
     */
    fun canShowInterstitial(): Boolean {
        val adIntervalSeconds = getIntParameter(KEY_INTERSTITIAL_AD)
        val time = ((if (adIntervalSeconds == 0) 30000 else adIntervalSeconds * 1000).toLong())
        return abs(
            System.currentTimeMillis() - showInterstitialTime
        ) > time || showInterstitialTime == 0L
    }

    /**
     * Computes exactly what canShowInterstitial computes, from the same key and the same
     * timestamp.
     */
    fun isShowBlockInterstitial(): Boolean {
        val adIntervalSeconds = getIntParameter(KEY_INTERSTITIAL_AD)
        val time = ((if (adIntervalSeconds == 0) 30000 else adIntervalSeconds * 1000).toLong())
        return abs(
            System.currentTimeMillis() - showInterstitialTime
        ) > time || showInterstitialTime == 0L
    }

    /**
     * Zero, negative, missing or unparsable video_tips values become 30, so the result is 30000 ms
     * in those cases; a value of 20 gives 20000.
     */
    fun getVideoTipsTime(): Long {
        var adIntervalSeconds = getIntParameter(KEY_VIDEO_TIPS)
        if (adIntervalSeconds <= 0) {
            adIntervalSeconds = 30
        }
        return adIntervalSeconds * 1000L
    }

    /**
     * Returns 0 for an empty or non-integer value, so a missing key cannot be told apart from an
     * explicit 0.
     */
    fun getIntParameter(key: String): Int {
        val value = sdkX.getOnlineParam(key)
        var intValue = 0
        if (!TextUtils.isEmpty(value)) {
            try {
                intValue = value.toInt()
            } catch (_: Exception) {
            }
        }
        return intValue
    }

    fun getFollowJson(): String {
        return sdkX.getOnlineParam("follow")
    }

    /**
     * Reads a JSON object holding min and max and returns them as [min, max].
     */
    fun getIntMParameter(key: String): IntArray {
        return AdUtils.getIntSParameter(key, arrayOf("min", "max"))
    }
    /**
     * The result starts zero-filled. getInt throws on the first missing or non-numeric key,
     * leaving that slot and all later ones at 0, so {"min":2} read with min, max yields [2, 0].
     * Invalid JSON yields all zeros.
     */
    fun getIntSParameter(key: String, keySubs: Array<out String>): IntArray {
        val value = sdkX.getOnlineParam(key)
        val result = IntArray(keySubs.size)
        if (TextUtils.isEmpty(value))
            return result

        try {
            val json = JSONObject(value)
            for ((index, k) in keySubs.withIndex()) {
                result[index] = json.getInt(k)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return result
    }


    /**
     * Duplicates are ignored, so each listener is notified at most once per load.
     */
    fun addLoadSuccessListener(adLoadSuccessListener: ADLoadSuccessListener) {
        if (mAdLoadSuccessList.contains(adLoadSuccessListener)) {
            return
        }
        mAdLoadSuccessList.add(adLoadSuccessListener)
    }

    fun removeLoadSuccessListener(adLoadSuccessListener: ADLoadSuccessListener) {
        if (!mAdLoadSuccessList.contains(adLoadSuccessListener)) {
            return
        }
        mAdLoadSuccessList.remove(adLoadSuccessListener)
    }

    /**
     * The view must already have layout params, because they are read and changed before being set
     * back. The height comes from the ads SDK banner height.
     */
    fun <V: ViewGroup> initADBarHeight(view: V, isHasAds: Boolean) {
        if (isHasAds) {
            val params = view.layoutParams
            params.height = ads.getBannerHeight()
            view.layoutParams = params
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Load listeners and the interstitial timer only receive events through the callback installed
     * here.
     */
    fun initAdListener() {
        // 广告监听回调
        ads.setAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad) {
                super.onAdLoaded(ad)
                for (b in mAdLoadSuccessList) {
                    b.onAdLoadSuccess(ad)
                }
            }

            override fun onAdRewarded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            // Because the reset happens on close, the interval is measured from when the ad was
            // dismissed.
            override fun onAdClosed(ad: Ad) {
                if (ad.type === AdType.VIDEO || ad.type === AdType.INTERSTITIAL || ad.type === AdType.SPLASH) {
                    resetInterstitialTime()
                }
            }

            override fun onAdShown(ad: Ad) {}
        })
    }

    /**
     * Same as isShowInterstitialAd but also requires online banner_ad to be exactly 1. A missing
     * or unparsable value counts as 0 and hides the banner.
     */
    fun isShowBanner(): Boolean {
        return isCanShowAd && !AdConfig.IS_SUBSCRIBE.getValue() && !AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.getValue()
                    && getIntParameter(KEY_BANNER_AD) == 1
    }
}
