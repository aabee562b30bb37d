/*
 * Callbacks that HomePagePresenter sends to the profile view after each request.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.personal

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface HomePageExtend : BaseRxViewer {

    fun requestInfoSuccess(result: Boolean)

    /**
     * @param result 操作结果
     */
    fun requestFollowerStateSuccess(result: Boolean, isFollower: Boolean)

    /**
     * repCode is 200 on success and -1 or 0 when uid is empty; otherwise it is the failure code.
     */
    fun requestMyPostWorkSuccess(result: Boolean, refresh: Boolean, repCode: Int)

    fun requestPostBlockResult(result: Boolean, curBlockState:Boolean)
}
