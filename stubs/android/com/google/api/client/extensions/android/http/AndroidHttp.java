// A stand-in for com.google.api.client.extensions.android.http.AndroidHttp (google-http-client-android), not the
// real thing: the transport is only a type here, since the People API stand-in answers locally.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public class AndroidHttp {

    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport() {
        };
    }
}
