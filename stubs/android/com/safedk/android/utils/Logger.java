// A stand-in for com.safedk.android.utils.Logger of the SafeDK ad-SDK monitor (not to be had here), not
// the real thing: the message goes to the debug log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
