/*
 * Presenter contract typed to MyPostWorkViewImpl, implemented by MyPostWorkPresenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface MyPostWorkPresenterImpl : BaseRxPresenter<MyPostWorkViewImpl>
