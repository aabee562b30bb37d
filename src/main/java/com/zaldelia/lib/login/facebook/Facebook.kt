/*
 * Drives Facebook login through the SDK's singleton LoginManager, then fetches the user's profile.
 * Construction registers LoginCallback on a lazily created CallbackManager. login stores the
 * listener and starts the SDK flow, and the host must forward onActivityResult to activityResult
 * so the manager can deliver the outcome. On success, requestUserInfo builds fields with
 * FIELD.getFields, calls Graph.requestUserInfo and parses the JSON into FbUserBean. Token and
 * profile trackers are optional: the register methods start them and destroy stops them.
 */
package com.zaldelia.lib.login.facebook

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.ProfileTracker
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.zaldelia.lib.login.facebook.imp.AccessTokenChangeImp
import com.zaldelia.lib.login.facebook.imp.FacebookLoginListener
import com.zaldelia.lib.login.facebook.imp.ProfileChangeImp
import com.zaldelia.lib.login.facebook.model.FbUserBean
import com.zaldelia.lib.login.model.BirthdayBean
import com.google.gson.Gson

/**
 * @desc Fb登录管理类
 *
 */
class Facebook {

    /**
     * Each tracker exists only after its register call; destroy stops whichever were created.
     */
    private var mProfileTrackerImp: ProfileTrackerImp? = null
    private var mAccessTokenTrackerImp: AccessTokenTrackerImp? = null
    /**
     * Created on first access, which happens in the init block, so every instance owns its own
     * manager.
     */
    private val mLoginCallbackManagerImpl: CallbackManager by lazy(CallbackManagerSupplier)

    private var isRequestPermissions = false
    /**
     * Set by each login call; LoginCallback reports through the listener stored last, and reports
     * are dropped while it is null.
     */
    private var mLoginListener: FacebookLoginListener? = null

    init {
        // Registering in init puts the callback in place before any login starts; results reach it
        // only through activityResult.
        LoginManager.getInstance().registerCallback(mLoginCallbackManagerImpl, LoginCallback())
    }

    /**
     * 处理[onActivityResult]
     *
     * @param requestCode 对应[AppCompatActivity.onActivityResult]方法
     * @param resultCode  对应[AppCompatActivity.onActivityResult]方法
     * @param data        对应[AppCompatActivity.onActivityResult]方法
     *
     * @return 回调管理器处理结果
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        // Returns whether the manager handled the result; unless the host activity calls this from
        // its own onActivityResult, LoginCallback never runs.
        return mLoginCallbackManagerImpl.onActivityResult(requestCode, resultCode, data)
    }

    fun destroy() {
        if (null != mAccessTokenTrackerImp) {
            mAccessTokenTrackerImp?.stopTracking()
        }
        if (null != mProfileTrackerImp) {
            mProfileTrackerImp?.stopTracking()
        }
    }

    /**
     * 获取当前 FacebookSDK 所获取的 [AccessToken]
     *
     * @return 未获取 [AccessToken] 时，为 null，其他为当前的 [AccessToken]
     */
    val accessToken: AccessToken?
        get() = AccessToken.getCurrentAccessToken()

    /**
     * 验证 当前登录是否有效
     * 无需联网
     * @return false => 失败
     */
    val isLoginValid: Boolean
        get() {
            val accessToken = AccessToken.getCurrentAccessToken()
            // Checks locally, with no network call, that a current token exists and its string is
            // non-empty.
            return accessToken != null && !TextUtils.isEmpty(accessToken.token)
        }

    /**
     * 退出登录
     */
    fun logOut() {
        // Clears the SDK's current login, so accessToken then returns null and isLoginValid false.
        LoginManager.getInstance().logOut()
    }

    /**
     * 登录，需带上一个登录Activity
     * permissions 为空时使用发布权限登录
     * 当FB登录成功后，就会拥有 AccessToken
     *
     */
    fun login(activity: Activity, permissions: List<String>, listener: FacebookLoginListener) {
        mLoginListener = listener
        // A non-empty list starts a read-permission login with exactly those permissions; an empty
        // list starts a publish-permission login with no extra scopes.
        isRequestPermissions = permissions.isNotEmpty()

        if (isRequestPermissions) {
            //获取Facebook帐号信息需要的权限
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(activity, listOf())
        }
    }

    /**
     * 注册令牌监听
     *
     * @param listener
     */
    fun registerAccessTokenChange(listener: AccessTokenChangeImp) {
        mAccessTokenTrackerImp = AccessTokenTrackerImp(listener)

        // Tracking starts at once, so token changes reach the listener until destroy stops it.
        mAccessTokenTrackerImp!!.startTracking()
    }

    /**
     * 注册Profile监听
     *
     * @param listener
     */
    fun registerProfileChange(listener: ProfileChangeImp) {
        mProfileTrackerImp = ProfileTrackerImp(listener)

        mProfileTrackerImp!!.startTracking()
    }

    /**
     *
     * request user info
     */
    private fun requestUserInfo(result: LoginResult) {
        // Uses the SDK's current token, which a successful login has just set, rather than reading
        // it from the LoginResult.
        val accessToken = accessToken
        if (null == accessToken) {
            mLoginListener?.onRequestInfoEnd(false, null, "accessToken is null")
            return
        }

        // Copies the granted permissions, skipping nulls, into a plain list that FIELD.getFields
        // can match.
        val list = ArrayList<String>()
        for (item in accessToken.permissions) {
            item?.let {
                list.add(it)
            }
        }

        val fields = FIELD.getFields(list)
        // The lambda runs after the async Graph request finishes and reports the outcome through
        // onRequestInfoEnd.
        Graph.requestUserInfo(accessToken, fields) { jsonObject, _ ->
            if (jsonObject != null) {
                try {
                    // A Gson mapping failure throws and is reported as a failed info request
                    // carrying the exception message.
                    val bean = Gson().fromJson(
                            jsonObject.toString(),
                            FbUserBean::class.java
                    )
                    // 生日格式为 月/日/年
                    if (bean.birthday != null) {
                        // Example: 08/15/1990 gives year 1990, month 8, day 15. A value without
                        // three parts, such as 1990, leaves bornTime unset, and a non-numeric part
                        // throws and lands in the catch.
                        val birthdays = bean.birthday!!.split("/")
                        if (birthdays.size == 3) {
                            bean.bornTime = BirthdayBean()
                            bean.bornTime!!.year = Integer.parseInt(birthdays[2])
                            bean.bornTime!!.month = Integer.parseInt(birthdays[0])
                            bean.bornTime!!.day = Integer.parseInt(birthdays[1])
                        }
                    }

                    mLoginListener?.onRequestInfoEnd(true, bean, "info response success")
                } catch (ex: Exception) {
                    mLoginListener?.onRequestInfoEnd(false, null, ex.message)
                }
            } else {
                mLoginListener?.onRequestInfoEnd(false, null, "response jsonObject is null")
            }
        }
    }

    /**
     *
     * login callback
     */
    inner class LoginCallback : FacebookCallback<LoginResult> {
        /**
         * Listeners see, in order, the login result, the start of the info request, and later
         * onRequestInfoEnd.
         */
        override fun onSuccess(result: LoginResult) {
            //开始获取用户信息
            mLoginListener?.onFacebookLoginResultNoInfo(true, "onSuccess")
            mLoginListener?.onRequestInfoStart()

            requestUserInfo(result)
        }

        /**
         * Cancel and error also send onRequestInfoEnd, so a listener waiting for info gets an end
         * signal on these paths too.
         */
        override fun onCancel() {
            mLoginListener?.onFacebookLoginResultNoInfo(false, "onCancel")

            mLoginListener?.onRequestInfoEnd(false, null, "onCancel")
        }

        override fun onError(error: FacebookException) {
            mLoginListener?.onFacebookLoginResultNoInfo(false, error.message)

            mLoginListener?.onRequestInfoEnd(false, null, error.message)
        }
    }

    /**
     *
     * token change listener
     */
    inner class AccessTokenTrackerImp(private val listener: AccessTokenChangeImp) : AccessTokenTracker() {
        /**
         * Forwards the SDK's old and new tokens unchanged; either may be null.
         */
        override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken?, currentAccessToken: AccessToken?) {
            listener.onAccessTokenChange(oldAccessToken, currentAccessToken)
        }
    }

    /**
     *
     * profile change listener
     */
    inner class ProfileTrackerImp(private val listener: ProfileChangeImp) : ProfileTracker() {
        /**
         * Forwards the old and new profiles unchanged; either may be null.
         */
        override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
            listener.onProfileChanged(oldProfile, currentProfile)
        }
    }

}
