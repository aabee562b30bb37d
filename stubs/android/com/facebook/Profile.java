// A stand-in for com.facebook.Profile (Facebook Android SDK), not the real thing: the profile of the local Facebook
// login, set by LoginManager.
package com.facebook;

public final class Profile {

    private static Profile sCurrentProfile;

    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    /** Null logs out; running ProfileTrackers hear of the change. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = sCurrentProfile;
        sCurrentProfile = profile;
        ProfileTracker.currentProfileChanged(old, profile);
    }
}
