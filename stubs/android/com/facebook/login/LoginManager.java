// A stand-in for com.facebook.login.LoginManager (Facebook Android SDK), not the real thing: it logs in a local
// account, with no network to Facebook and no SDK initialization. The login screen (FacebookActivity stand-in) is
// started for result; its result Intent names the account by the extras "email", "name" and "photo" (url),
// without them "Local User" <user@localhost>, no photo, and carries the permissions asked for, which are granted.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class LoginManager {

    /** The request code of the real SDK's login (CallbackManagerImpl.RequestCodeOffset.Login). */
    private static final int REQUEST_CODE = 0xface;
    private static final String TOKEN_HEADER = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
    private static final int BASE64URL = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private static final LoginManager sInstance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** The callback hears the login once the activity result reaches callbackManager. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return true;
        }
        String email = TextUtils.isEmpty(data.getStringExtra("email")) ? "user@localhost" : data.getStringExtra("email");
        String name = TextUtils.isEmpty(data.getStringExtra("name")) ? "Local User" : data.getStringExtra("name");
        String photo = data.getStringExtra("photo");
        ArrayList<String> permissions = data.getStringArrayListExtra("permissions");
        String id = id(email);
        try {
            JSONObject account = new JSONObject().put("id", id).put("name", name).put("email", email)
                    .put("picture", photo == null ? "" : photo);
            String token = Base64.encodeToString(TOKEN_HEADER.getBytes(StandardCharsets.UTF_8), BASE64URL)
                    + "." + Base64.encodeToString(account.toString().getBytes(StandardCharsets.UTF_8), BASE64URL)
                    + ".local";
            AccessToken.setCurrentAccessToken(new AccessToken(token, permissions == null ? new ArrayList<>() : permissions));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Profile.setCurrentProfile(new Profile(id, name));
        callback.onSuccess(new LoginResult());
        return true;
    }

    /** A numeric user id, the same for the same email every time. */
    private static String id(String email) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            long id = 0;
            for (int i = 0; i < 6; i++) {
                id = (id << 8) | (hash[i] & 0xff);
            }
            return Long.toString(id);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
