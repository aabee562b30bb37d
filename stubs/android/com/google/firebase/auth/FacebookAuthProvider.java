// A stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Auth SDK), not the real thing.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    /** The access token of the local Facebook login names the account. */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
