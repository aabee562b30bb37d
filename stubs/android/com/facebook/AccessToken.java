// A stand-in for com.facebook.AccessToken (Facebook Android SDK), not the real thing: the token of a local Facebook
// login (LoginManager stand-in). The current token is kept in the application's SharedPreferences until logOut.
package com.facebook;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private final String mToken;
    private final Set<String> mPermissions;

    /** token: JWT-shaped and unsigned, its middle part names the local account (id, name, email, picture). */
    public AccessToken(String token, Collection<String> permissions) {
        mToken = token;
        mPermissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    /** The real SDK reads its cache through the application context it was initialized with. */
    private static SharedPreferences storage() {
        return ActivityThread.currentApplication().getSharedPreferences("com.facebook.AccessTokenManager.local", 0);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences storage = storage();
        String token = storage.getString("token", null);
        return token == null ? null : new AccessToken(token, storage.getStringSet("permissions", Collections.<String>emptySet()));
    }

    /** Null logs out; running AccessTokenTrackers hear of the change. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = getCurrentAccessToken();
        if (accessToken == null) {
            storage().edit().clear().apply();
        } else {
            storage().edit().putString("token", accessToken.mToken)
                    .putStringSet("permissions", new HashSet<>(accessToken.mPermissions)).apply();
        }
        AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
    }

    public String getToken() {
        return mToken;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
