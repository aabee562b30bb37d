/*
 * Callbacks the hot topic presenter uses to report cache and network load results to its view.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface HomeTopicHotViewImpl : BaseRxViewer {
    /**
     * 热门话题请求结果回调
     */
    fun requestHomeTopicHotSuccess(result: Boolean, refresh: Boolean, repCode: Int)

    fun requestCacheFail()
}
