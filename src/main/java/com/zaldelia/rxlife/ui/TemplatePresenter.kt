/*
 * Presenter for template screens, built on RxPresenter with nothing added.
 */
package com.zaldelia.rxlife.ui

import com.zaldelia.rxlife.mvp.presenter.RxPresenter

class TemplatePresenter : RxPresenter<TemplateViewExtend>(), TemplatePresenterExtend
