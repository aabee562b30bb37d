/*
 * Presenter for the full-screen signature page; it explicitly picks RxPresenter's attach and
 * detach over those of SignaturePresenterImpl.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.signature

import com.zaldelia.rxlife.mvp.presenter.RxPresenter

/**
 * @Description: 签名界面 Presenter
 */
class SignaturePresenter : RxPresenter<SignatureViewImpl>(), SignaturePresenterImpl {
    override fun attachModelView(view: SignatureViewImpl) = super<RxPresenter>.attachModelView(view)
    override fun detachView() = super<RxPresenter>.detachView()
}
