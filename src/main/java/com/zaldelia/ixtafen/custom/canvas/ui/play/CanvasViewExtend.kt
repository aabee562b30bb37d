/*
 * View contract for the canvas play screen, extending BaseRxViewer: callbacks for showing loading,
 * a created ParseDrawData or a failed environment setup, plus getters for draw data, colours, the
 * last effect and layer bitmaps.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.graphics.Bitmap
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer

interface CanvasViewExtend : BaseRxViewer {

    fun onShowLoading()
    val isDrawChange: Boolean
    fun onCreateDrawDataSuccess(drawData: ParseDrawData)
    fun onInitDrawEnvironmentFail()
    fun getDrawData(): DrawData?
    fun getColorList(): List<String>
    fun isSingleColor(): Boolean
    fun getLastEffect(): Bitmap?
    fun getLayerBitmaps(): List<Bitmap>?
}
