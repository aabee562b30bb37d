/*
 * Presenter contract for the message-comment screen, typed to MsgCommentViewImpl.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface MsgCommentPresenterImpl: BaseRxPresenter<MsgCommentViewImpl> {
}
