// A stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth SDK), not the real thing: the provider's
// token for a local account, handed to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {

    /** "google.com" or "facebook.com". */
    final String mProvider;
    /** The provider's token; its middle part carries the local account (email, name, picture). */
    final String mToken;

    AuthCredential(String provider, String token) {
        mProvider = provider;
        mToken = token;
    }
}
