// A stand-in for com.ixtafen.sdkx.LaunchAction of the maker's SDK (not to be had here), not the real
// thing: the steps of the launch flow (SdkXComponent.launchFlow).
package com.ixtafen.sdkx

enum class LaunchAction {
    CHECK_GAME_TIME
}
