// A stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging SDK), not the real thing: a
// data message, as LocalPushDelivery hands it to the app's FirebaseMessagingService.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return mData;
    }
}
