/*
 * Callbacks the single-topic presenter uses to report results, refresh mode, codes and cache
 * misses.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface SingleTopicViewImpl : BaseRxViewer {

    fun requestSingleTopicSuccess(result: Boolean, refresh: Boolean, repCode: Int)
    fun requestCacheFail()

}
