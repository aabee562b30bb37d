/*
 * Declares the draft presenter contract; its attach and detach overrides only forward to the
 * BaseRxPresenter defaults.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface DraftPresenterImpl : BaseRxPresenter<DraftViewImpl> {
    override fun attachModelView(view: DraftViewImpl) {
        super.attachModelView(view)
    }

    override fun detachView() {
        super.detachView()
    }
}
