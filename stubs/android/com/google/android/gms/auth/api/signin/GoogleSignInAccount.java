// A stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In, play-services-auth),
// not the real thing: a local Google account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {

    final String mEmail;
    final String mDisplayName;
    final String mPhotoUrl;
    /** JWT-shaped, unsigned: its middle part names the account for Firebase (GoogleAuthProvider). */
    final String mIdToken;
    final Set<Scope> mGrantedScopes;

    GoogleSignInAccount(String email, String displayName, String photoUrl, String idToken, Set<Scope> grantedScopes) {
        mEmail = email;
        mDisplayName = displayName;
        mPhotoUrl = photoUrl;
        mIdToken = idToken;
        mGrantedScopes = grantedScopes;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public Account getAccount() {
        return new Account(mEmail, "com.google");
    }

    public Set<Scope> getGrantedScopes() {
        return mGrantedScopes;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return TextUtils.isEmpty(mPhotoUrl) ? null : Uri.parse(mPhotoUrl);
    }
}
