/*
 * Callback MinePresenter uses to report whether loading the profile succeeded.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface MineViewImpl: BaseRxViewer {

    fun requestMineSuccess(result: Boolean)
}
