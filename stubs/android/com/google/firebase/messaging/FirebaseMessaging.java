// A stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging SDK), not the real thing:
// the FCM token is a random token made on first use and kept in the application's SharedPreferences until
// deleteToken(); the server replacement (stubs/server) queues the pushes for it, which LocalPushDelivery delivers.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    private static SharedPreferences storage() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.messaging.local", 0);
    }

    public boolean isAutoInitEnabled() {
        return storage().getBoolean("auto_init", true);
    }

    public void setAutoInitEnabled(boolean enable) {
        storage().edit().putBoolean("auto_init", enable).apply();
    }

    public synchronized Task<String> getToken() {
        String token = storedToken();
        if (token == null) {
            token = UUID.randomUUID().toString();
            storage().edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    /** The next getToken makes a new token. */
    public synchronized Task<Void> deleteToken() {
        storage().edit().remove("token").apply();
        return Tasks.forResult(null);
    }

    /** Null until getToken made one. */
    synchronized String storedToken() {
        return storage().getString("token", null);
    }
}
