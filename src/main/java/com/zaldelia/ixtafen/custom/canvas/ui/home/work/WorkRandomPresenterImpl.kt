/*
 * Presenter contract for random works; declares nothing beyond BaseRxPresenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface WorkRandomPresenterImpl: BaseRxPresenter<WorkRandomViewImpl> {

}
