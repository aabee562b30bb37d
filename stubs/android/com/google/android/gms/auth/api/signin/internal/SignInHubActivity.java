// A stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity (Google Sign-In,
// play-services-auth), not the real thing: the sign-in screen, which here picks the local account at once. It
// answers RESULT_OK with the extras it was started with (the scopes asked for), to which a caller may add
// "email", "name" and "photo" to choose another local account than the default (GoogleSignIn).
// The app's manifest must declare it, as play-services-auth's own manifest does.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
