/*
 * Callbacks through which BlockPresenter reports list loads and block-state changes, with result
 * codes.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.unblock

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface BlockViewImpl : BaseRxViewer {
    fun requestBlockSuccess(result: Boolean, refresh: Boolean, repCode: Int)

    fun requestBlockStateResult(result: Boolean, isBlock: Boolean, position: Int)
}
