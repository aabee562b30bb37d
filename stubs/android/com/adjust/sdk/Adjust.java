// A stand-in for com.adjust.sdk.Adjust of the Adjust attribution SDK (not served here), not the real
// thing: sessions are accepted and dropped.
package com.adjust.sdk;

public final class Adjust {

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
