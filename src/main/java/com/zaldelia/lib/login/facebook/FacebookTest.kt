/*
 * Sends Graph API requests that manage test users: creating and deleting them under an app, and
 * reading or updating a user node. Each method builds a GraphRequest with the SDK's current access
 * token and runs it with executeAsync. The response goes only to the supplied callback, and
 * nothing is returned.
 */
package com.zaldelia.lib.login.facebook

import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod

/**
 * @desc Facebook测试帐号Api
 */
object FacebookTest {

    fun createUser(appId: String, callback: GraphRequest.Callback) {
        val bundle = Bundle()
        // POSTs to the app's test-users edge with no parameters.
        val request = GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/$appId/accounts/test-users",
                bundle,
                HttpMethod.POST,
                callback)
        request.executeAsync()
    }

    fun deleteUser(appId: String, userId: String, callback: GraphRequest.Callback) {
        val bundle = Bundle()
        // The user to delete is sent as the uid parameter of a DELETE on the same edge.
        bundle.putString("uid", userId)
        val request = GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/$appId/accounts/test-users",
                bundle,
                HttpMethod.DELETE,
                callback)
        request.executeAsync()
    }

    fun getUserInfo(userId: String, callback: GraphRequest.Callback) {
        // A GET on the user node with no parameters.
        val request = GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/$userId",
                null,
                HttpMethod.GET,
                callback)
        request.executeAsync()
    }

    fun resetUserInfo(userId: String, params: Bundle, callback: GraphRequest.Callback) {
        // params are posted unchanged to the user node, so the caller chooses which fields change.
        val request = GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/$userId",
                params,
                HttpMethod.POST,
                callback)
        request.executeAsync()
    }

}
