/*
 * View callback for topic-work loads, with the outcome, refresh flag and response code.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface DetailsTopicNewViewImpl : BaseRxViewer{
    fun requestDetailsTopicNewSuccess(result: Boolean, refresh: Boolean, repCode: Int)
}
