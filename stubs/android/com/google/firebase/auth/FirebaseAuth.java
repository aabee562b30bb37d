// A stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth SDK), not the real thing: it signs in the
// local account that a Google or Facebook credential names, with no network, and keeps the current user in the
// application's SharedPreferences, so it survives a restart until signOut.
package com.google.firebase.auth;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class FirebaseAuth {

    private static final String PREFS = "com.google.firebase.auth.local";
    private static final String KEY_USER = "current_user";

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    /** Null until a sign-in succeeds, and again after signOut. */
    public FirebaseUser getCurrentUser() {
        String saved = prefs().getString(KEY_USER, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject user = new JSONObject(saved);
            return new FirebaseUser(user.getString("uid"), user.optString("name"), user.optString("email"),
                    user.optString("picture"), user.getString("provider"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The credential's token carries the account as its base64url middle part; the uid is the same for the same
     * provider and email every time.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] parts = credential.mToken == null ? new String[0] : credential.mToken.split("\\.");
        if (parts.length < 2) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        try {
            JSONObject account = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            String email = account.getString("email");
            JSONObject user = new JSONObject()
                    .put("uid", uid(credential.mProvider, email))
                    .put("name", account.optString("name"))
                    .put("email", email)
                    .put("picture", account.optString("picture"))
                    .put("provider", credential.mProvider);
            prefs().edit().putString(KEY_USER, user.toString()).apply();
            return Tasks.forResult(new AuthResult());
        } catch (JSONException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
    }

    public void signOut() {
        prefs().edit().remove(KEY_USER).apply();
    }

    /** 28 hex characters of SHA-256 over provider and lower-cased email. */
    private static String uid(String provider, String email) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((provider + ":" + email.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                uid.append(String.format(Locale.ROOT, "%02x", hash[i] & 0xff));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
