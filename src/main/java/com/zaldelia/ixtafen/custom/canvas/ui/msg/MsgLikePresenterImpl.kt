/*
 * Marker contract tying the presenter to MsgLikeViewImpl, adding nothing to BaseRxPresenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface MsgLikePresenterImpl : BaseRxPresenter<MsgLikeViewImpl>
