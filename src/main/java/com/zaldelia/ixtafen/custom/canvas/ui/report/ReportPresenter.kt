/*
 * Concrete report presenter; all behaviour is inherited from RxPresenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.report

import com.zaldelia.rxlife.mvp.presenter.RxPresenter

class ReportPresenter: RxPresenter<ReportViewExtend>(), ReportPresenterExtend
