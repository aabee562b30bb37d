// A stand-in for com.ixtafen.sdkx.sdkX of the maker's SDK (not to be had here), not the real thing: the
// SdkXComponent defaults (launch flow succeeds, online parameters unset, events dropped, no ad card),
// plus the two-argument trackEvent.
package com.ixtafen.sdkx

val sdkX: SdkX get() = SdkX

object SdkX : SdkXComponent {
    fun trackEvent(endPoint: EventEndPoint, key: String) {
        trackEvent(endPoint, key, null)
    }
}
