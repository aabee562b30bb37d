/*
 * Runs the same Facebook and Google login flow for one activity and one listener, both fixed at
 * construction, so every callback goes to that listener and activityResult needs no activity
 * argument. Each flow forwards provider callbacks tagged with the companion constants and copies a
 * successful profile into the shared UserInfoBean. For Facebook with getCredential set, the flow
 * ends with a Firebase credential sign-in. The Deprecated annotation directs callers to
 * FirebaseCompatLogin.
 */
package com.zaldelia.lib.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.AccessToken
import com.zaldelia.lib.login.facebook.Facebook
import com.zaldelia.lib.login.facebook.imp.FacebookLoginListener
import com.zaldelia.lib.login.facebook.model.FbUserBean
import com.zaldelia.lib.login.google.Google
import com.zaldelia.lib.login.google.imp.OnGoogleLoginListener
import com.zaldelia.lib.login.google.model.GoogleUserBean
import com.zaldelia.lib.login.listener.LoginListener
import com.zaldelia.lib.login.model.UserInfoBean
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult

@Deprecated("use FirebaseCompatLogin class ")
class FirebaseLogin(private val mActivity: Activity, private val mLoginListener: LoginListener) {
    private val mFacebook by lazy { Facebook() }
    private val mGoogle by lazy { Google() }
    private val mAuth by lazy { FirebaseAuth.getInstance() }
    private val mUserInfo = UserInfoBean()

    val userInfo: UserInfoBean
        get() = mUserInfo

    val firebaseUser: FirebaseUser?
        get() = mAuth.currentUser

    init {
        // Runs during construction, before the lazy mAuth is first read, so
        // FirebaseAuth.getInstance finds an initialised default app.
        FirebaseApp.initializeApp(mActivity.applicationContext)
    }

    /**
     * The completion listener is bound to mActivity, and the result is reported with the task's
     * exception message, which is null on success.
     */
    private fun handleFacebookAccessToken(token: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(mActivity) {
                mLoginListener.onRequestInfoEnd(it.isSuccessful, LOGIN_FACEBOOK, it.exception?.message)
            }
    }

    /**
     * Google's handler gets the result first; Facebook's gets it only when Google's returns false.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (!mGoogle.activityResult(mActivity, requestCode, resultCode, data)) {
            mFacebook.activityResult(requestCode, resultCode, data)
        }
    }

    fun destroy() {
        mFacebook.destroy()
    }

    /**
     * Returns null when no Firebase user is signed in.
     */
    fun getIdToken(refresh: Boolean): Task<GetTokenResult>? {
        return mAuth.currentUser?.getIdToken(refresh)
    }

    /**
     * An unrecognised client string yields false.
     */
    fun isLoginValid(context: Context, loginClient: String): Boolean {
        if (loginClient == LOGIN_GOOGLE) {
            return mGoogle.isLoginValid(context)
        } else if (loginClient == LOGIN_FACEBOOK) {
            return mFacebook.isLoginValid
        }
        return false
    }

    /**
     * This method itself never calls mAuth.signOut, so only the named provider is logged out here,
     * and an unknown string does nothing.
     */
    fun logOut(loginClient: String) {
        if (loginClient == LOGIN_GOOGLE) {
            mGoogle.logOut()
        } else if (loginClient == LOGIN_FACEBOOK) {
            mFacebook.logOut()
        }
    }

    fun loginFacebook(permissions: List<String>, getCredential: Boolean = false) {
        mFacebook.login(mActivity, permissions, object : FacebookLoginListener {
            override fun onFacebookLoginResultNoInfo(success: Boolean, msg: String?) {
                mLoginListener.onLoginResultNoInfo(LOGIN_FACEBOOK, success, msg)
            }

            override fun onRequestInfoEnd(result: Boolean, bean: FbUserBean?, msg: String?) {
                if (result) {
                    // The bean is asserted non-null whenever result is true, and a null bean with
                    // success throws.
                    mUserInfo.copyFacebookInfo(bean!!)
                    if (getCredential) {
                        // The Facebook access token must be non-null here, and success then
                        // reaches the listener only after the Firebase sign-in completes.
                        handleFacebookAccessToken(mFacebook.accessToken!!)
                    } else {
                        mLoginListener.onRequestInfoEnd(true, LOGIN_FACEBOOK, msg)
                    }
                } else {
                    mLoginListener.onRequestInfoEnd(false, LOGIN_FACEBOOK, msg)
                }
            }

            override fun onRequestInfoStart() {
                mLoginListener.onRequestInfoStart(LOGIN_FACEBOOK)
            }
        })
    }

    /**
     * getRequestScopes is required here, whereas FirebaseCompatLogin accepts null.
     */
    fun loginGoogle(google_client_id: String, getRequestScopes: () -> List<Scope>) {
        mGoogle.login(mActivity, google_client_id,
            getRequestScopes, object : OnGoogleLoginListener {
                override fun onGoogleLoginResultNoInfo(success: Boolean, msg: String?) {
                    mLoginListener.onLoginResultNoInfo(LOGIN_GOOGLE, success, msg)
                }

                override fun onRequestInfoEnd(result: Boolean, bean: GoogleUserBean?, msg: String?) {
                    if (result) {
                        // The profile is copied only on success, and the listener is told the
                        // result either way.
                        mUserInfo.copyGoogleInfo(bean!!)
                    }
                    mLoginListener.onRequestInfoEnd(result, LOGIN_GOOGLE, msg)
                }

                override fun onRequestInfoStart() {
                    mLoginListener.onRequestInfoStart(LOGIN_GOOGLE)
                }
            })
    }

    /**
     * These client identifiers are accepted by isLoginValid and logOut and sent back in every
     * listener callback; FirebaseCompatLogin imports them too.
     */
    companion object {
        @Deprecated("user LoginClient class")
        const val LOGIN_FACEBOOK = "facebook_login"

        @Deprecated("user LoginClient class")
        const val LOGIN_GOOGLE = "google_login"
    }
}
