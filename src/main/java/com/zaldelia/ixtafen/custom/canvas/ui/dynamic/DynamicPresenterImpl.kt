/*
 * Presenter contract for the dynamic screen, adding nothing to BaseRxPresenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.dynamic

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface DynamicPresenterImpl: BaseRxPresenter<DynamicViewImpl> {
}
