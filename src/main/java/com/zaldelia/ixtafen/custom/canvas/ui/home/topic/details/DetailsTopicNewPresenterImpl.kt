/*
 * Presenter contract that ties the topic-details presenter to its view type.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface DetailsTopicNewPresenterImpl : BaseRxPresenter<DetailsTopicNewViewImpl>
