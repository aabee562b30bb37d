// A stand-in for com.facebook.FacebookActivity (Facebook Android SDK), not the real thing: the login screen, which
// here picks the local account at once. It answers RESULT_OK with the extras it was started with (the permissions
// asked for), to which a caller may add "email", "name" and "photo" to choose another local account than the
// default (LoginManager). The app's manifest must declare it, as the Facebook SDK's own manifest does.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
