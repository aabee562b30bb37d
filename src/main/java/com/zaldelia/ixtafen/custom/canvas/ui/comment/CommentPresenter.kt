/*
 * Ties the RxPresenter base to CommentViewImpl, adding no members of its own.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import com.zaldelia.rxlife.mvp.presenter.RxPresenter

class CommentPresenter : RxPresenter<CommentViewImpl>(), CommentPresenterImpl
