/*
 * Presenter contract for the following screen, typed to its view.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.follow

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface FollowingPresenterImpl : BaseRxPresenter<FollowingViewImpl>
