package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

/**
 * View callbacks for a work list request and for a failed cache read.
 */
interface WorkNewViewImpl: BaseRxViewer {

    /**
     * @param result：请求是否成功
     * @param refresh：是否是刷新数据
     * @param repCode: 服务器返回的状态码
     */
    fun requestWorkNewSuccess(result:Boolean, refresh: Boolean, repCode: Int)

    /**
     * 请求缓存失败接口方法
     */
    fun requestCacheFail()
}
