/*
 * Presenter contract for the hot-works screen, bound to WorkHotViewImpl.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface WorkHotPresenterImpl : BaseRxPresenter<WorkHotViewImpl> {
}
