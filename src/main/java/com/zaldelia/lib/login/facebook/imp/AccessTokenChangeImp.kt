package com.zaldelia.lib.login.facebook.imp

import com.facebook.AccessToken

/**
 * Callback for access token changes. Either token may be null, so implementations must check both.
 */
interface AccessTokenChangeImp {

    /**
     * Will be called when the current access token changes
     * @param oldAccessToken The previous access token as an {@link AccessToken}
     * @param currentAccessToken The current enabled access token as an {@link AccessToken}
     */
    fun onAccessTokenChange(oldAccessToken: AccessToken?, currentAccessToken: AccessToken?)
}
