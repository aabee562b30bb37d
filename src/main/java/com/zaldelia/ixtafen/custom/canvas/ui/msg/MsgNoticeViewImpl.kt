/*
 * Callbacks the notice screen receives from its presenter after loads and updates.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface MsgNoticeViewImpl : BaseRxViewer {
    fun requestMsgNoticeSuccess()
    fun onUpMsgState(isHide: Boolean = false, position: Int)
}
