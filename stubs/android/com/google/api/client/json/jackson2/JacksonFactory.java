// A stand-in for com.google.api.client.json.jackson2.JacksonFactory (google-http-client-jackson2), not the real
// thing: only a type here, since the People API stand-in answers locally.
package com.google.api.client.json.jackson2;

import com.google.api.client.json.JsonFactory;

public class JacksonFactory extends JsonFactory {

    private static final JacksonFactory INSTANCE = new JacksonFactory();

    public static JacksonFactory getDefaultInstance() {
        return INSTANCE;
    }
}
