package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

/**
 * Presenter contract tying the newest-topic presenter to HomeTopicNewViewImpl.
 */
interface HomeTopicNewPresenterImpl : BaseRxPresenter<HomeTopicNewViewImpl>
