/*
 * Declares the mine presenter contract; its attach and detach overrides only forward to the
 * BaseRxPresenter defaults.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface MinePresenterImpl : BaseRxPresenter<MineViewImpl> {
    override fun attachModelView(view: MineViewImpl) {
        super.attachModelView(view)
    }

    override fun detachView() {
        super.detachView()
    }
}
