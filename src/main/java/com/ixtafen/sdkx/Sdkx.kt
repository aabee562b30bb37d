// A stand-in for com.ixtafen.sdkx.sdkX of the maker's SDK (not to be had here), not the real thing: the
// SdkXComponent defaults (launch flow succeeds, online parameters unset, events dropped, no ad card),
// plus the two-argument trackEvent. It belongs in stubs/android beside the other stand-ins of this
// package, and moves there once SdkXComponent.kt is in the CI build.
package com.ixtafen.sdkx

val sdkX: SdkX get() = SdkX

object SdkX : SdkXComponent {
    fun trackEvent(endPoint: EventEndPoint, key: String) {
        trackEvent(endPoint, key, null)
    }
}
