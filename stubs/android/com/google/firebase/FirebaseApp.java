// A stand-in for com.google.firebase.FirebaseApp (Firebase Android SDK), not the real thing: it only holds the
// application context that the local Firebase stand-ins (auth, messaging, installations) keep their state in.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sDefault;

    private final Context mApplicationContext;

    private FirebaseApp(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /** Needs no google-services options; the default app belongs to the given context's application. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sDefault == null || sDefault.mApplicationContext != applicationContext) {
            sDefault = new FirebaseApp(applicationContext);
        }
        return sDefault;
    }

    /**
     * The real SDK initializes the default app for the running application at process start
     * (FirebaseInitProvider); this does the same on first use.
     */
    public static FirebaseApp getInstance() {
        return initializeApp(ActivityThread.currentApplication());
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
