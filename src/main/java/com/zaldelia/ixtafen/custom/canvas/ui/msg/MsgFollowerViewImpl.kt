/*
 * Callbacks the follow-message presenter makes after loading or updating messages.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface MsgFollowerViewImpl: BaseRxViewer {
    fun onUpMsgState(isHide: Boolean = false, position: Int)

    fun requestMsgFollowerSuccess()
}
