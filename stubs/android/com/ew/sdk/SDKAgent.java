// A stand-in for com.ew.sdk.SDKAgent of an ad SDK (no ad network can be reached here), not the real
// thing: its settings are taken and have nothing to act on, and its start-up on an activity ends at once.
package com.ew.sdk;

import android.app.Activity;

public final class SDKAgent {

    private SDKAgent() {
    }

    public static void setDebug(boolean debug) {
    }

    public static void autoShowPolicy(boolean autoShow) {
    }

    public static void setTransparentNavBar(boolean transparent) {
    }

    public static void setHomeShowInterstitial(boolean show) {
    }

    public static void setUnityZoneId(String zoneId) {
    }

    public static void setVersionCheckEnable(boolean enable) {
    }

    /** Starts the SDK on the activity; there is nothing to load, so it reports its start and end at once. */
    public static void onCreate(Activity activity, InitCallback callback) {
        callback.onStart();
        callback.onEnd();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
