/*
 * Wraps two Graph API calls that run asynchronously and report only through the given callback.
 * One exchanges a short-lived token for a long-lived one, and the other reads the current user's
 * fields. Facebook uses requestUserInfo after login, with a field list from FIELD.getFields.
 */
package com.zaldelia.lib.login.facebook

import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.GraphRequest

object Graph {



    /**
     * 用短期Token换取长期Token
     */
    fun requestLongLive(app_id : String, app_secret : String, fb_exchange_token : String, your_short_lived_access_token : String, accessToken: AccessToken, callback: GraphRequest.Callback){
        // The request is sent with accessToken; the four values below become its parameters on
        // /oauth/access_token.
        val request = GraphRequest.newGraphPathRequest(accessToken, "/oauth/access_token", callback)
        val bundle = Bundle()
        //grant_type的方法,回传fb_exchange_token
        bundle.putString("grant_type", fb_exchange_token)
        bundle.putString("client_id", app_id)
        bundle.putString("client_secret", app_secret)
        //短期的Access Token
        bundle.putString("fb_exchange_token", your_short_lived_access_token)
        request.parameters = bundle
        request.executeAsync()
    }

    /**
     * 请求当前用户信息
     *
     * @param  list 需要请求的字段
     */
    fun requestUserInfo(accessToken: AccessToken, list: List<String>, callback: GraphRequest.GraphJSONObjectCallback) {
        //用户数据包
        val graphRequest = GraphRequest.newMeRequest(accessToken, callback)

        val params = Bundle()
        // Turns the list into the comma-separated fields value; for example, [id, first_name,
        // email] becomes id,first_name,email, and the response then holds only those fields.
        val strTemp = list.toString().replace("[", "").replace("]", "").replace(" ", "")
        params.putString("fields", strTemp)
        graphRequest.parameters = params
        graphRequest.executeAsync()
    }



}
