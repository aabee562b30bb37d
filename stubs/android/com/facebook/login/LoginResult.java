// A stand-in for com.facebook.login.LoginResult (Facebook Android SDK), not the real thing: a successful login; its
// token is AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
