// Part of the stand-in for Firebase Cloud Messaging (not the real thing): the delivery the push service does. The
// server replacement (stubs/server) queues, per FCM token, the data of the pushes; GET {SERVER_URL}/push/{token}
// answers {"status":200,"message":"ok","result":[{...string map...}, ...]} and drops what it answered. Each map goes
// to onMessageReceived of the service the app's manifest declares for com.google.firebase.MESSAGING_EVENT, created
// and attached to the application as the system would. A test, or a background poll, calls deliverPending.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zaldelia.ixtafen.custom.canvas.BuildConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class LocalPushDelivery {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fcm-delivery");
        thread.setDaemon(true);
        return thread;
    });

    private LocalPushDelivery() {
    }

    /**
     * Delivers, on a background thread, what is queued for this install's FCM token (none before getToken made
     * one). The Future gives the number of messages delivered; its get() waits for them.
     */
    public static Future<Integer> deliverPending(Context context) {
        Context applicationContext = context.getApplicationContext();
        return sExecutor.submit(() -> deliver(applicationContext));
    }

    private static int deliver(Context context) throws Exception {
        String token = FirebaseMessaging.getInstance().storedToken();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        if (token == null || services.isEmpty()) {
            return 0;
        }
        JSONArray pushes = fetch(token);
        if (pushes.length() == 0) {
            return 0;
        }
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name)
                .getDeclaredConstructor().newInstance();
        service.attach(context);
        service.onCreate();
        try {
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject push = pushes.getJSONObject(i);
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, push.getString(key));
                }
                service.onMessageReceived(new RemoteMessage(data));
            }
        } finally {
            service.onDestroy();
        }
        return pushes.length();
    }

    private static JSONArray fetch(String token) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.SERVER_URL + "/push/" + token).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("push queue: HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject answer = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            if (answer.optInt("status") != 200) {
                throw new IOException("push queue: " + answer.optString("message"));
            }
            JSONArray result = answer.optJSONArray("result");
            return result == null ? new JSONArray() : result;
        } finally {
            connection.disconnect();
        }
    }
}
