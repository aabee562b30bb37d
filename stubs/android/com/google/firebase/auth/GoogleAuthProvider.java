// A stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Auth SDK), not the real thing.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** The ID token of the local Google sign-in names the account; the access token is not needed. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
