/*
 * Presenter contract typed to MyCollectViewImpl, implemented by MyCollectPresenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface MyCollectPresenterImpl : BaseRxPresenter<MyCollectViewImpl>
