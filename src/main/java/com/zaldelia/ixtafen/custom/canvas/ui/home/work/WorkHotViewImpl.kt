/*
 * View callbacks for hot works; presenters pass 200 as repCode on success.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface WorkHotViewImpl : BaseRxViewer {

    fun requestWorkHotSuccess(result: Boolean, refresh: Boolean, repCode: Int)

    fun requestCacheFail()
}
