/*
 * Callbacks the followers presenter uses to report list loads and follow changes for a row
 * position.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.follow

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface FollowerViewImpl : BaseRxViewer {
    fun requestFollowerSuccess(result: Boolean, refresh: Boolean, repCode: Int)
    fun requestFollowerStateResult(result: Boolean, isFollow: Boolean, position: Int)
}
