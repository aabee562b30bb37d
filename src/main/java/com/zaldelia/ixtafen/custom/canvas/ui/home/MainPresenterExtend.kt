/*
 * Presenter contract for the main screen, bound to MainViewExtend.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface MainPresenterExtend : BaseRxPresenter<MainViewExtend>
