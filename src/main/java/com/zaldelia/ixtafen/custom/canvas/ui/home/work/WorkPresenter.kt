/*
 * Presenter for the work screen; it adds nothing to RxPresenter's behaviour.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.presenter.RxPresenter

class WorkPresenter: RxPresenter<WorkViewImpl>(), WorkPresenterImpl {

}
