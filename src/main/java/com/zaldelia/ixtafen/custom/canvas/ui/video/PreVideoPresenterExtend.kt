/*
 * Presenter contract for the video screen, typed to PreVideoViewExtend as its view.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface PreVideoPresenterExtend : BaseRxPresenter<PreVideoViewExtend>
