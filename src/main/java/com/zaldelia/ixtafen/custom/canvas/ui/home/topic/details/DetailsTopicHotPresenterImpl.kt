/*
 * Presenter contract for the hot works list, bound to its view.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface DetailsTopicHotPresenterImpl : BaseRxPresenter<DetailsTopicHotViewImpl> {
}
