// A stand-in for com.ixtafen.sdkx.EventEndPoint of the maker's SDK (not to be had here), not the real
// thing: the analytics services an event can be sent to.
package com.ixtafen.sdkx

enum class EventEndPoint {
    ADJUST, FIREBASE, UMENG
}
