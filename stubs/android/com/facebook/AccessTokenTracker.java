// A stand-in for com.facebook.AccessTokenTracker (Facebook Android SDK), not the real thing: while tracking, it hears
// every change of AccessToken.setCurrentAccessToken.
package com.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {

    private static final CopyOnWriteArrayList<AccessTokenTracker> sTracking = new CopyOnWriteArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        sTracking.addIfAbsent(this);
    }

    public void stopTracking() {
        sTracking.remove(this);
    }

    static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : sTracking) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
