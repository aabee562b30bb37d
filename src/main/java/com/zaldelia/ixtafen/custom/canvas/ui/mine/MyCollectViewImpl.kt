package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

/**
 * Starred-works callbacks; repCode 200 means data loaded, 0 no user or a cleared list.
 */
interface MyCollectViewImpl : BaseRxViewer {
    /**
     * @param result true 成功
     * @param refresh true 刷新
     * @params repCode 请求返回code
     */
    fun requestMyCollectSuccess(result: Boolean, refresh: Boolean, repCode: Int)

    /**
     * 请求缓存失败
     */
    fun requestCacheFail()
}
