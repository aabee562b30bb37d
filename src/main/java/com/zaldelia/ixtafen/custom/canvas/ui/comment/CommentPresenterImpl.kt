/*
 * Presenter contract typed to CommentViewImpl views, declaring nothing beyond BaseRxPresenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter

interface CommentPresenterImpl : BaseRxPresenter<CommentViewImpl>
