// A stand-in for com.google.firebase.auth.GetTokenResult (Firebase Auth SDK), not the real thing.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String mToken;

    GetTokenResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
