/*
 * Callbacks the presenter uses to report loads, cache misses and like, star and block results; the
 * Int codes are 200 on success, 0 without a signed-in user, otherwise an error code.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.dynamic

import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface DynamicViewImpl: BaseRxViewer {

    /**
     * 拉取数据的结果
     */
    fun requestDynamicSuccess(result: Boolean, refresh: Boolean, repCode: Int)

    fun requestFollowDataSuccess(result: Boolean, refresh: Boolean, repCode: Int)

    /**
     * 拉取不到缓存数据
     */
    fun requestCacheFail()

    /**
     * 回传点赞的状态
     */
    fun requestPostLikeResult(result: Boolean, curLikeState: Boolean, layoutPos: Int, dataPos: Int)

    /**
     * 回传收藏的状态
     */
    fun requestPostStarResult(result: Boolean, curStarState: Boolean, layoutPos: Int, dataPos: Int)

    /**
     * 回传屏蔽的状态
     */
    fun requestPostBlockResult(result: Boolean, curBlockState: Boolean)
}
