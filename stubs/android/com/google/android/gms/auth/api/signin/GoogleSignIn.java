// A stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In, play-services-auth), not the
// real thing: it signs in a local account, with no network to Google. The sign-in result Intent names the account
// by its extras "email", "name" and "photo" (url); without them it is "Local User" <user@localhost>, no photo.
// The last signed-in account is kept in the application's SharedPreferences until the client signs out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignIn {

    static final String EXTRA_SCOPES = "scopes";
    private static final String DEFAULT_EMAIL = "user@localhost";
    private static final String DEFAULT_NAME = "Local User";
    private static final String TOKEN_HEADER = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
    private static final int BASE64URL = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    static SharedPreferences storage(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin.local", 0);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Fails (ApiException) only without a result Intent, as when the sign-in screen gave none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        String email = data.getStringExtra("email");
        String name = data.getStringExtra("name");
        String photo = data.getStringExtra("photo");
        ArrayList<String> scopes = data.getStringArrayListExtra(EXTRA_SCOPES);
        try {
            JSONObject account = new JSONObject()
                    .put("email", TextUtils.isEmpty(email) ? DEFAULT_EMAIL : email)
                    .put("name", TextUtils.isEmpty(name) ? DEFAULT_NAME : name)
                    .put("picture", photo == null ? "" : photo);
            account.put("idToken", Base64.encodeToString(TOKEN_HEADER.getBytes(StandardCharsets.UTF_8), BASE64URL)
                    + "." + Base64.encodeToString(account.toString().getBytes(StandardCharsets.UTF_8), BASE64URL)
                    + ".local");
            account.put("scopes", new JSONArray(scopes == null ? new ArrayList<String>() : scopes));
            // the real sign-in screen keeps the account for getLastSignedInAccount
            storage(ActivityThread.currentApplication()).edit().putString("account", account.toString()).apply();
            return Tasks.forResult(fromJson(account));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String saved = storage(context).getString("account", null);
        if (saved == null) {
            return null;
        }
        try {
            return fromJson(new JSONObject(saved));
        } catch (JSONException e) {
            return null;
        }
    }

    private static GoogleSignInAccount fromJson(JSONObject account) throws JSONException {
        Set<Scope> scopes = new LinkedHashSet<>();
        JSONArray uris = account.getJSONArray("scopes");
        for (int i = 0; i < uris.length(); i++) {
            scopes.add(new Scope(uris.getString(i)));
        }
        return new GoogleSignInAccount(account.getString("email"), account.getString("name"),
                account.getString("picture"), account.getString("idToken"), scopes);
    }
}
