/*
 * Names the Facebook and Google login channels as string keys.
 */
package com.zaldelia.lib.login.constant

object LoginClient {

    const val LOGIN_FACEBOOK = "facebook_login"
    const val LOGIN_GOOGLE = "google_login"

}
