/*
 * Callbacks the video presenter delivers: the loaded work record first, then whether drawing data
 * was built, with null drawData on failure.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface PreVideoViewExtend : BaseRxViewer {

    fun onReadWorkInfoResult(workInfoBean: WorkInfoBean)

    fun onVideoCreateDrawDataResult(result: Boolean, drawData: ParseDrawData?, paperPath: String?)
}
