// A stand-in for com.facebook.GraphResponse (Facebook Android SDK), not the real thing.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJsonObject;

    GraphResponse(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    /** Null when the request got no answer. */
    public JSONObject getJSONObject() {
        return mJsonObject;
    }
}
