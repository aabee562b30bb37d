/*
 * Presenter contract that ties the ranking presenter to its view type.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface RankingWorkPresenterImpl : BaseRxPresenter<RankingWorkViewImpl>
