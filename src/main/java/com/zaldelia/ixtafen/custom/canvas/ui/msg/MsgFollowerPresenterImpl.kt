/*
 * Presenter contract for the follow-message screen, adding nothing to BaseRxPresenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface MsgFollowerPresenterImpl: BaseRxPresenter<MsgFollowerViewImpl> {
}
