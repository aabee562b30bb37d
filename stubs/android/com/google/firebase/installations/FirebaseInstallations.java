// A stand-in for com.google.firebase.installations.FirebaseInstallations (Firebase Installations SDK), not the real
// thing: the installation id is a random id made on first use and kept in the application's SharedPreferences
// until delete().
package com.google.firebase.installations;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstallations {

    private static final FirebaseInstallations sInstance = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return sInstance;
    }

    private static SharedPreferences storage() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.firebase.installations.local", 0);
    }

    /** 22 characters: 16 random bytes, base64url. */
    public synchronized Task<String> getId() {
        String id = storage().getString("id", null);
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            storage().edit().putString("id", id).apply();
        }
        return Tasks.forResult(id);
    }

    public synchronized Task<Void> delete() {
        storage().edit().remove("id").apply();
        return Tasks.forResult(null);
    }
}
