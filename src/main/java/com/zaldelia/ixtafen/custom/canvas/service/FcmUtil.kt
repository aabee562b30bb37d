/*
 * Turns Firebase Cloud Messaging on or off. restart re-enables auto-init. stop wraps installation
 * and token deletion in an RxJavaCreate whose emitter completes only once token deletion finishes;
 * nothing waits on the installation deletion.
 */
package com.zaldelia.ixtafen.custom.canvas.service

import com.zaldelia.utils.rxjava.RxJavaCreate
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.ObservableEmitter

object FcmUtil {

    fun restart() {
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
    }

    fun stop() {
        object : RxJavaCreate<Any>() {
            override fun subscribe(emitter: ObservableEmitter<Any>?) {
                super.subscribe(emitter)
                FirebaseInstallations.getInstance().delete()
                    .addOnCompleteListener {

                    }
                FirebaseMessaging.getInstance().deleteToken()
                    .addOnCompleteListener {
                        emitter?.onComplete()
                    }
            }
        }
    }

}
