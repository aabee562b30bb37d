/*
 * Serves as the base subscriber for network responses. It turns any stream error into an onFail
 * call carrying an error code and message, then calls onComplete. A response counts as successful
 * only when its responseCode is 200.
 */
package com.zaldelia.ixtafen.custom.canvas.imp

import com.zaldelia.ixtafen.custom.canvas.MainApplication
import com.zaldelia.ixtafen.custom.canvas.util.NetUtil
import com.zaldelia.rxlife.model.BaseBean
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer
import com.zaldelia.rxlife.subscriber.BaseRxSubscriber

abstract class BaseNetRxSubscriber<T>(baseViewer: BaseRxViewer?):BaseRxSubscriber<T>(baseViewer) {

    companion object{
        const val SUCCESS=200
        const val DELETE=404
        const val NET_ERR = -2
        const val UNKNOWN_ERR = -1
        private const val MESSAGE_OK = "ok"
    }

    /**
     * The code is UNKNOWN_ERR when the device is connected and NET_ERR otherwise. A null exception
     * message becomes an empty string.
     */
    override fun onError(e: Throwable) {
        onFail(
            if (NetUtil.isConnected(MainApplication.appContext)) UNKNOWN_ERR else NET_ERR,
            null,
            if (e.message==null) "" else e.message!!
        )
        onComplete()
    }

    override fun onMessage(t: BaseBean<T>): Boolean {
        return t.responseCode == SUCCESS
    }
}
