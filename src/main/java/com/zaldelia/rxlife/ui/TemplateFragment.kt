/*
 * Fragment base that supplies a new TemplatePresenter as its presenter.
 */
package com.zaldelia.rxlife.ui

abstract class TemplateFragment : RxBaseFragment<TemplatePresenter>(), TemplateViewExtend {

    override fun createPresenter(): TemplatePresenter {
        return TemplatePresenter()
    }
}
