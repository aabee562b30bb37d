/*
 * View callbacks for a finished load and for read or hide updates, where position -1 means all
 * messages.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface MsgLikeViewImpl : BaseRxViewer {

    fun requestMsgLikeSuccess()

    fun onUpMsgState(isHide: Boolean = false, position: Int)
}
