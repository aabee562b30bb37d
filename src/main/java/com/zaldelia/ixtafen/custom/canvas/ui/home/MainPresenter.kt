/*
 * Sends the device's Firebase messaging token to the server and stops FcmUtil on logout.
 * Registration first waits for a successful installation ID, then fetches the messaging token and
 * posts it only if it is non-empty. refreshToken runs NetControl.requestToken before registering.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.service.FcmUtil
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging

class MainPresenter : RxPresenter<MainViewExtend>(), MainPresenterExtend {

    /**
     * The installation ID value is never read; it only gates the token request.
     */
    private fun registerToken() {
        FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            FirebaseMessaging.getInstance().token.addOnCompleteListener {
                if (it.isSuccessful && !TextUtils.isEmpty(it.result)) {
                    // TextUtils.isEmpty also returns true for null, so result is non-null at this
                    // point.
                    NetControl.postFcmToken(it.result!!, { _, _ -> FcmUtil.restart() }, view)
                }
            }
        }
    }

    fun loginIn() {
        registerToken()
    }

    fun loginOut() {
        FcmUtil.stop()
    }

    fun refreshToken() {
        NetControl.requestToken(true, { _, _ ->
            registerToken()
        }, view)
    }

}
