/*
 * Wraps FirebaseCompatLogin and keeps the name of the active login client in
 * SPConfig.GET_LOGIN_CLIENT. loginFacebook and loginGoogle pass this object as the listener, so
 * the helper's callbacks come back here. onRequestInfoEnd then saves or clears the client, records
 * an Adjust event and posts MSG_LOGIN_END on RxBus. The hosting activity must forward its activity
 * results through activityResult. Both logOut variants clear the stored client and post
 * MSG_LOGIN_LOGOUT, and the login state checks depend on that stored value.
 */
package com.zaldelia.ixtafen.custom.canvas.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.lib.login.FirebaseCompatLogin
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.LogUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class LoginControl(private val mContext: Context): com.zaldelia.lib.login.listener.LoginListener {

    /**
     * Built on first use, so merely constructing LoginControl does not create the helper.
     */
    private val mLoginControl by lazy { FirebaseCompatLogin(mContext) }

    /**
     * Passes all arguments through to the login helper unchanged.
     */
    fun activityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent) {
        mLoginControl.activityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Returns false without touching the helper when no client is stored, as after logout or a
     * failed login. Otherwise it asks the helper whether that client's session is still valid.
     */
    fun isLogin(): Boolean {
        val client = SPConfig.GET_LOGIN_CLIENT.value
        return if (TextUtils.isEmpty(client)) {
            false
        }else {
            mLoginControl.isLoginValid(mContext, client!!)
        }
    }

    val isLogin: Boolean
        /**
         * A Boolean property named isLogin would get a JVM getter called isLogin(), which clashes
         * with the method above; the JvmName avoids that clash.
         */
        @JvmName("isLoginState") get() = isLogin()

    companion object {
        // Reads Firebase's current user directly and returns null when nobody is signed in; the
        // stored GET_LOGIN_CLIENT value does not affect it.
        fun getFirebaseUser(): FirebaseUser? {
            val instance = FirebaseAuth.getInstance()
            return instance.currentUser
        }
    }

    fun logOut() {
        val config = SPConfig.GET_LOGIN_CLIENT
        val client = config.value
        // A second call finds the empty string stored by the first, so it neither signs out again
        // nor posts a second logout event.
        if (!TextUtils.isEmpty(client)) {
            mLoginControl.logOut(client!!)
            config.value = ""
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_LOGIN_LOGOUT, 0))
        }
    }

    fun loginFacebook(activity: Activity) {
        mLoginControl.loginFacebook(activity, arrayListOf(), this, true)
    }

    fun loginGoogle(activity: Activity) {
        // Google sign-in receives the app's default_web_client_id string resource as its token.
        val token = mContext.getString(R.string.default_web_client_id)
        mLoginControl.loginGoogle(activity, token, this)
    }

    override fun onRequestInfoEnd(result: Boolean, client: String, msg: String?) {
        LogUtils.err("onRequestInfoEnd", result, client, msg)
        // A failed attempt stores "", which also drops any client that was signed in before.
        SPConfig.GET_LOGIN_CLIENT.value = if (result) client else ""
        if (result) {
            postAdjust(client)
        }
        // Posted for success and failure alike, carrying the result flag.
        RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_LOGIN_END, result))
    }

    override fun onRequestInfoStart(client: String) {

    }

    /**
     * Only relays the outcome and leaves the stored client as it is.
     */
    override fun onLoginResultNoInfo(client: String, success: Boolean, msg: String?) {
        LogUtils.err("onLoginResultNoInfo", success, client, msg)
        RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_LOGIN_RESULT_NO_INFO, success))
    }

    private fun postAdjust(client: String) {
        // Client names other than these two track nothing.
        if (client == "facebook_login") {
            sdkX.trackEvent(EventEndPoint.ADJUST, "ADJUST_FACEBOOK_LOGIN_TOKEN", null)
        }else if (client == "google_login") {
            sdkX.trackEvent(EventEndPoint.ADJUST, "ADJUST_GOOGLE_LOGIN_TOKEN", null)
        }
    }

    fun logOut(activity: Activity) {
        val config = SPConfig.GET_LOGIN_CLIENT
        val client = config.value
        if (!TextUtils.isEmpty(client)) {
            // Google sign-out needs the activity and the web client id; every other client takes
            // the same path as logOut().
            if (client == "google_login") {
                val appToken = mContext.getString(R.string.default_web_client_id)
                mLoginControl.logOutGoogle(activity, appToken)
            } else {
                mLoginControl.logOut(client!!)
            }
            config.value = ""
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_LOGIN_LOGOUT, 0))
        }
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface LoginListener {
        fun onLoginResultNoInfo(success: Boolean) {}
        fun onEndRequestUserInfo(result: Boolean) {}
        fun onLogOut() {}
    }

}
