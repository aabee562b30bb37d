/*
 * Presenter contract tying BaseRxPresenter to the HomePageExtend view type.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.personal

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface MainPresenterExtend : BaseRxPresenter<HomePageExtend>
