// A stand-in for com.ixtafen.sdkx.Ad, AdType, AdResult and AdListener of the maker's SDK (not to be had
// here), not the real thing.
package com.ixtafen.sdkx

enum class AdType {
    BANNER, INTERSTITIAL, VIDEO, SPLASH
}

/** How a shown ad ended: a rewarded video gives REWARD, any other ad COMPLETE. */
enum class AdResult {
    COMPLETE, REWARD
}

class Ad(val type: AdType)

/** What Ads reports about the ads it shows; every member may be left as it is. */
interface AdListener {
    fun onAdLoaded(ad: Ad) {}
    fun onAdShown(ad: Ad) {}
    fun onAdClicked(ad: Ad) {}
    fun onAdRewarded(ad: Ad) {}
    fun onAdClosed(ad: Ad) {}
}
