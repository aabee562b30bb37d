// A stand-in for com.ixtafen.sdkx.sdkX of the maker's SDK (not to be had here), not the real thing: the
// SdkXComponent defaults (launch flow succeeds, online parameters unset, events dropped), plus the
// two-argument trackEvent. Like the ads, the ad card ("more games") is always ready; showing one puts nothing
// on screen, it is only noted in shownAdCards.
package com.ixtafen.sdkx

val sdkX: SdkX get() = SdkX

object SdkX : SdkXComponent {
    /** The event params of each ad card shown, oldest first. */
    val shownAdCards = mutableListOf<Map<String, Any>>()

    fun trackEvent(endPoint: EventEndPoint, key: String) {
        trackEvent(endPoint, key, null)
    }

    override fun hasAdCard(): Boolean = true

    override fun showAdCard(eventParams: Map<String, Any>) {
        shownAdCards += eventParams
    }
}
