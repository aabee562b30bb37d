/*
 * Callbacks for when cached messages are loaded and for each read or hide change; position -1
 * means all.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface MsgCommentViewImpl : BaseRxViewer {

    /**
     * 请求消息成功
     */
    fun requestMsgCommentSuccess()
    /**
     * 更新消息的状态
     */
    fun onUpMsgState(isHide: Boolean = false, position: Int)

}
