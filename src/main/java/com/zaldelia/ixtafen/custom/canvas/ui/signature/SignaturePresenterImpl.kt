/*
 * Presenter contract for the signature page; its attach and detach overrides only forward to the
 * BaseRxPresenter defaults.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.signature

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface SignaturePresenterImpl : BaseRxPresenter<SignatureViewImpl> {

    override fun attachModelView(view: SignatureViewImpl){
        super.attachModelView(view)
    }

    override fun detachView() {
        super.detachView()
    }
}
