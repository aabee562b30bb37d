/*
 * Presenter contract for tag works, typed to the TagWorkViewImpl view.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.tag

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface TagWorkPresenterImpl : BaseRxPresenter<TagWorkViewImpl>
