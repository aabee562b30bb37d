/*
 * Presenter contract for the report view, adding nothing to BaseRxPresenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.report

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface ReportPresenterExtend: BaseRxPresenter<ReportViewExtend>
