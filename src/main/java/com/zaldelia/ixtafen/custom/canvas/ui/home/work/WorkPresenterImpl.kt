/*
 * Contract tying the work presenter to WorkViewImpl; it declares no methods.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface WorkPresenterImpl: BaseRxPresenter<WorkViewImpl> {
}
