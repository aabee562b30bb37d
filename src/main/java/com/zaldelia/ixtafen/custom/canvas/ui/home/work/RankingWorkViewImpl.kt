/*
 * View callbacks for ranking loads from the network and from the cache.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface RankingWorkViewImpl : BaseRxViewer{
    fun requestRankingWorkSuccess(result: Boolean, refresh: Boolean, repCode: Int)
    /**
     * Called when the cache yields an empty list or its read fails.
     */
    fun requestCacheFail()
}
