// A stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth SDK), not the real thing: a local account.
// Its ID token is what the server replacement (stubs/server) maps back to the uid:
// base64url('{"alg":"none","typ":"JWT"}') + "." + base64url(payload JSON) + ".local", base64url without padding.
package com.google.firebase.auth;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {

    private static final String TOKEN_HEADER = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
    private static final int BASE64URL = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    final String mUid;
    final String mDisplayName;
    final String mEmail;
    final String mPhotoUrl;
    /** "google.com" or "facebook.com". */
    final String mProvider;

    FirebaseUser(String uid, String displayName, String email, String photoUrl, String provider) {
        mUid = uid;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
        mProvider = provider;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return TextUtils.isEmpty(mPhotoUrl) ? null : Uri.parse(mPhotoUrl);
    }

    /** Every call signs a new token, valid for an hour, so forceRefresh changes nothing. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject payload = new JSONObject()
                    .put("user_id", mUid)
                    .put("sub", mUid)
                    .put("name", mDisplayName)
                    .put("email", mEmail)
                    .put("picture", mPhotoUrl == null ? "" : mPhotoUrl)
                    .put("firebase", new JSONObject().put("sign_in_provider", mProvider))
                    .put("iat", now)
                    .put("exp", now + 3600);
            String token = Base64.encodeToString(TOKEN_HEADER.getBytes(StandardCharsets.UTF_8), BASE64URL)
                    + "." + Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), BASE64URL)
                    + ".local";
            return Tasks.forResult(new GetTokenResult(token));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
