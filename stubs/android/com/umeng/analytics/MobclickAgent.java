// A stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK (not to be had here), not the
// real thing: page visits are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
