/*
 * Presenter contract for the block list, bound to BlockViewImpl.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.unblock

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface BlockPresenterImpl : BaseRxPresenter<BlockViewImpl>
