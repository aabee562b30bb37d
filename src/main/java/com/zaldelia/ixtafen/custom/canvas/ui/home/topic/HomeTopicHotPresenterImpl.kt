/*
 * Presenter contract for the hot topic view, adding no methods.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface HomeTopicHotPresenterImpl : BaseRxPresenter<HomeTopicHotViewImpl> {
}
