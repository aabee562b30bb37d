/*
 * Presenter contract bound to CanvasViewExtend. Its attach and detach overrides only forward to
 * the BaseRxPresenter defaults.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface CanvasPresenterExtend : BaseRxPresenter<CanvasViewExtend> {
    override fun attachModelView(view: CanvasViewExtend) {
        super.attachModelView(view)
    }

    override fun detachView() {
        super.detachView()
    }
}
