// A stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging SDK), not the real
// thing: the app's subclass, declared in its manifest for com.google.firebase.MESSAGING_EVENT, gets the pushes that
// LocalPushDelivery fetches, off the main thread as with the real service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** What the system does before onCreate: the service's base context. */
    final void attach(Context base) {
        attachBaseContext(base);
    }
}
