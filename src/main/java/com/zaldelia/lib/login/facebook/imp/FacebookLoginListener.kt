/*
 * Defines the callbacks reporting a Facebook login outcome and the later user-info request's start
 * and end.
 */
package com.zaldelia.lib.login.facebook.imp

import com.zaldelia.lib.login.facebook.model.FbUserBean

interface FacebookLoginListener {

    fun onFacebookLoginResultNoInfo(success: Boolean, msg: String?)
    fun onRequestInfoStart()
    fun onRequestInfoEnd(result: Boolean, bean: FbUserBean?, msg: String?)
}
