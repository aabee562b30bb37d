/*
 * Presenter contract for template screens, bound to TemplateViewExtend views.
 */
package com.zaldelia.rxlife.ui

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface TemplatePresenterExtend : BaseRxPresenter<TemplateViewExtend>
