/*
 * Presenter contract for the new-works screen, bound to WorkNewViewImpl.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface WorkNewPresenterImpl : BaseRxPresenter<WorkNewViewImpl> {
}
