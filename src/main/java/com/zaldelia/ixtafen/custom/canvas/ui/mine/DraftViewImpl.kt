/*
 * Callbacks DraftPresenter uses to report a finished load and each deletion outcome.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface DraftViewImpl : BaseRxViewer {
    fun requestDraftSuccess()

    fun onDeleteDraftsResult(result:Boolean,index:Int)
}
