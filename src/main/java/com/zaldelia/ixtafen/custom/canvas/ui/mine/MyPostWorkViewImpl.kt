/*
 * Callbacks from MyPostWorkPresenter. repCode is 200 on success, 0 after clearing, -1 with no
 * user, and otherwise the server code.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface MyPostWorkViewImpl : BaseRxViewer {
    fun requestMyPostWorkSuccess(result: Boolean, refresh: Boolean, repCode: Int)

    /**
     * 请求缓存失败
     */
    fun requestCacheFail()

    fun deleteMyPostWorkSuccess(result: Boolean)
}
