/*
 * Wraps Facebook and Google sign-in behind one object that reports progress to a single
 * LoginListener and keeps the signed-in profile in one shared UserInfoBean. A caller starts
 * loginFacebook or loginGoogle, which stores the listener and forwards the provider callbacks
 * tagged with LOGIN_FACEBOOK or LOGIN_GOOGLE. The host activity must pass its onActivityResult
 * data through activityResult so that the data reaches the Google and Facebook helpers. For
 * Facebook with getCredential set, the access token is exchanged for a Firebase credential, and
 * the listener hears the end only after that sign-in completes. Firebase is initialised on
 * construction, while the auth and provider helpers are created lazily on first use.
 */
package com.zaldelia.lib.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.AccessToken
import com.zaldelia.lib.login.FirebaseLogin.Companion.LOGIN_FACEBOOK
import com.zaldelia.lib.login.FirebaseLogin.Companion.LOGIN_GOOGLE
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

class FirebaseCompatLogin(context: Context) {
    private val mFacebook by lazy { Facebook() }
    private val mGoogle by lazy { Google() }
    private val mAuth by lazy { FirebaseAuth.getInstance() }
    /**
     * Shared by both providers: a later successful login overwrites it, and a failed one leaves
     * the previous contents in place.
     */
    private val mUserInfo = UserInfoBean()
    /**
     * Each loginFacebook or loginGoogle call replaces this, so only the latest listener gets
     * callbacks, including late ones from an earlier flow.
     */
    private var mLoginListener: LoginListener? = null

    val userInfo: UserInfoBean
        get() = mUserInfo

    val firebaseUser: FirebaseUser?
        get() = mAuth.currentUser

    init {
        FirebaseApp.initializeApp(context.applicationContext)
    }

    /**
     * The listener's onRequestInfoEnd fires only when the Firebase task completes, with its
     * success flag and its exception message, which is null on success; the completion listener is
     * scoped to the given activity.
     */
    private fun handleFacebookAccessToken(activity: Activity, token: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(token.token)
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(activity) {
                mLoginListener?.onRequestInfoEnd(it.isSuccessful, LOGIN_FACEBOOK, it.exception?.message)
            }
    }

    /**
     * Google gets the result first; Facebook sees it only when Google's handler returns false.
     */
    fun activityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent) {
        if (!mGoogle.activityResult(activity, requestCode, resultCode, data)) {
            mFacebook.activityResult(requestCode, resultCode, data)
        }
    }

    fun destroy() {
        mFacebook.destroy()
    }

    /**
     * Returns null when no Firebase user is signed in; refresh set to true asks Firebase for a new
     * token rather than a cached one.
     */
    fun getIdToken(refresh: Boolean): Task<GetTokenResult>? {
        return mAuth.currentUser?.getIdToken(refresh)
    }

    /**
     * Any client string other than LOGIN_GOOGLE or LOGIN_FACEBOOK yields false.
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
     * Firebase sign-out runs for every input, so an unknown client string still ends the Firebase
     * session but touches no provider.
     */
    fun logOut(loginClient: String) {
        mAuth.signOut()
        if (loginClient == LOGIN_GOOGLE) {
            mGoogle.logOut()
        } else if (loginClient == LOGIN_FACEBOOK) {
            mFacebook.logOut()
        }
    }

    fun logOutGoogle(activity: Activity, google_client_id: String) {
        mAuth.signOut()
        mGoogle.logOutCompat(activity, google_client_id)
    }

    fun loginFacebook(activity: Activity, permissions: List<String>, listener: LoginListener, getCredential: Boolean = false) {
        mLoginListener = listener
        mFacebook.login(activity, permissions, object : FacebookLoginListener {
            override fun onFacebookLoginResultNoInfo(success: Boolean, msg: String?) {
                mLoginListener?.onLoginResultNoInfo(LOGIN_FACEBOOK, success, msg)
            }

            override fun onRequestInfoEnd(result: Boolean, bean: FbUserBean?, msg: String?) {
                if (result) {
                    // The bean is asserted non-null whenever result is true; a success with a null
                    // bean throws here.
                    mUserInfo.copyFacebookInfo(bean!!)
                    // With getCredential set, success is reported only from
                    // handleFacebookAccessToken, and the Facebook access token must be non-null at
                    // this point or the assertion throws.
                    if (getCredential) {
                        handleFacebookAccessToken(activity, mFacebook.accessToken!!)
                    } else {
                        mLoginListener?.onRequestInfoEnd(true, LOGIN_FACEBOOK, msg)
                    }
                } else {
                    mLoginListener?.onRequestInfoEnd(false, LOGIN_FACEBOOK, msg)
                }
            }

            override fun onRequestInfoStart() {
                mLoginListener?.onRequestInfoStart(LOGIN_FACEBOOK)
            }
        })
    }

    /**
     * getRequestScopes may be null and is passed to Google as given; unlike Facebook there is no
     * Firebase credential step, so the listener hears the result directly.
     */
    fun loginGoogle(activity: Activity, google_client_id: String, listener: LoginListener, getRequestScopes: (() -> List<Scope>)? = null) {
        mLoginListener = listener
        mGoogle.login(activity, google_client_id,
            getRequestScopes, object : OnGoogleLoginListener {
                override fun onGoogleLoginResultNoInfo(success: Boolean, msg: String?) {
                    mLoginListener?.onLoginResultNoInfo(LOGIN_GOOGLE, success, msg)
                }

                override fun onRequestInfoEnd(result: Boolean, bean: GoogleUserBean?, msg: String?) {
                    if (result) {
                        mUserInfo.copyGoogleInfo(bean!!)
                    }
                    mLoginListener?.onRequestInfoEnd(result, LOGIN_GOOGLE, msg)
                }

                override fun onRequestInfoStart() {
                    mLoginListener?.onRequestInfoStart(LOGIN_GOOGLE)
                }
            })
    }
}
