/*
 * Presenter contract for the followers screen, typed to its view.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.follow

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface FollowerPresenterImpl : BaseRxPresenter<FollowerViewImpl>
