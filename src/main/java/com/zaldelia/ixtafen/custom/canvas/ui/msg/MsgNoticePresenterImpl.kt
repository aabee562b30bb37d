/*
 * Presenter contract for the notice screen, typed to its view interface.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface MsgNoticePresenterImpl : BaseRxPresenter<MsgNoticeViewImpl>
