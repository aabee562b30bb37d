package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

/**
 * View callback for the random works request made by WorkRandomPresenter.
 */
interface WorkRandomViewImpl: BaseRxViewer {

    /**
     * @param result：请求是否成功
     * @param refresh：是否是刷新数据
     * @param repCode: 服务器返回的状态码
     */
    fun requestWorkRandomSuccess(result:Boolean, refresh: Boolean, repCode: Int)
}
