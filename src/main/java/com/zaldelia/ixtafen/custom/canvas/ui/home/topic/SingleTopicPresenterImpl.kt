package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

/**
 * Presenter contract tying the single-topic presenter to SingleTopicViewImpl.
 */
interface SingleTopicPresenterImpl : BaseRxPresenter<SingleTopicViewImpl>
