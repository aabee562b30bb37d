// A stand-in for com.facebook.ProfileTracker (Facebook Android SDK), not the real thing: while tracking, it hears
// every change of Profile.setCurrentProfile.
package com.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {

    private static final CopyOnWriteArrayList<ProfileTracker> sTracking = new CopyOnWriteArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        sTracking.addIfAbsent(this);
    }

    public void stopTracking() {
        sTracking.remove(this);
    }

    static void currentProfileChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : sTracking) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
