// A stand-in for com.facebook.GraphRequest (Facebook Android SDK), not the real thing: with no network to Facebook,
// only the current user's node ("me") answers, from the local account its access token names: the fields asked
// for ("fields" parameter; id and name by default) that the account has: id, name, email, picture. Any other
// request answers no JSON.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private Bundle mParameters;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /** The callback runs on the main thread, as the real one does for requests made there. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = new GraphResponse(answer());
            if (mCallback != null) {
                mCallback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        String[] parts = mAccessToken == null ? new String[0] : mAccessToken.getToken().split("\\.");
        if (parts.length < 2 || !"me".equals(mGraphPath.replaceFirst("^/", ""))) {
            return null;
        }
        String fields = mParameters == null ? null : mParameters.getString("fields");
        try {
            JSONObject account = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            JSONObject me = new JSONObject();
            for (String field : TextUtils.isEmpty(fields) ? new String[]{"id", "name"} : fields.split(",")) {
                if ("picture".equals(field)) {
                    if (!account.optString("picture").isEmpty()) {
                        me.put("picture", new JSONObject().put("data", new JSONObject().put("url", account.getString("picture"))));
                    }
                } else if (account.has(field)) {
                    me.put(field, account.get(field));
                }
            }
            return me;
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
