/*
 * Loads the signed-in user's profile from cloudApi by userUid, caches it and saves a display name
 * to SPConfig. The view gets requestMineSuccess(true) on success and false when there is no uid or
 * the request fails. The cached profile is then readable through userProfile.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.imp.BaseNetRxSubscriber
import com.zaldelia.ixtafen.custom.canvas.model.UserProfile
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter

class MinePresenter : RxPresenter<MineViewImpl>(), MinePresenterImpl {
    override fun attachModelView(view: MineViewImpl) = super<RxPresenter>.attachModelView(view)
    override fun detachView() = super<RxPresenter>.detachView()
    private var mUserProfile: UserProfile? = null

    val userProfile: UserProfile?
        get() = mUserProfile

    fun requestMineInfo() {
        val uid = userUid
        // Without a uid, no request is made and the view is told the load failed.
        if (TextUtils.isEmpty(uid)) {
            view?.apply {
                requestMineSuccess(false)
            }
            return
        }
        var observable = cloudApi.getUserProfile(uid)
        // The request is bound to the lifecycle only if a view is attached, so it still runs
        // without one.
        if(view!=null){
            observable = observable.compose(view!!.bindLifecycle())
        }
        observable.compose(RxHelper.transformer()).subscribe(object : BaseNetRxSubscriber<UserProfile>(view) {
            override fun onFail(code: Int, t: UserProfile?, message: String) {
                super.onFail(code, t, message)
                view?.apply {
                    requestMineSuccess(false)
                }
            }

            override fun onSuccess(t: UserProfile?) {
                // The profile is cached even when the response carries null.
                mUserProfile = t
                var name = mUserProfile?.name
                // Name fallback: the profile name, then the Firebase user's display name, then an
                // empty string.
                if(name==null){
                    name = LoginControl.getFirebaseUser()?.displayName?:""
                }
                SPConfig.GET_USER_NAME.value = name
                view?.apply {
                    requestMineSuccess(true)
                }
            }
        })
    }
}
