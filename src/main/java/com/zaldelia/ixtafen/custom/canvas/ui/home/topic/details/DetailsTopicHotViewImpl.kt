package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

/**
 * View contract notified after each hot works load with result, refresh flag and code.
 */
interface DetailsTopicHotViewImpl : BaseRxViewer {

    fun requestDetailsTopicHotSuccess(result: Boolean, refresh: Boolean, repCode: Int)

}
