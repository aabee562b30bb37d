// A stand-in for com.google.firebase.auth.AuthResult (Firebase Auth SDK), not the real thing: the result of a
// successful signInWithCredential; the signed-in user is FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
