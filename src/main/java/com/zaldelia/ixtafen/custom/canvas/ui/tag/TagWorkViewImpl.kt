/*
 * View callbacks through which the tag work presenter reports loads and cache misses.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.tag

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface TagWorkViewImpl : BaseRxViewer {

    fun requestTagWorkSuccess(result:Boolean, refresh: Boolean, repCode: Int)

    fun requestCacheFail()

}
