/*
 * Forwards a hide-message callback to the fragment's presenter for the bound list position.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

class HideMsgListener(
    private val fragment: MsgNoticeFragment,
    private val position: Int
) : MsgControl.OnMsgControlListener {
    override fun onHideTheMsg() {
        fragment.mPresenter.hideMsg(position)
    }
}
