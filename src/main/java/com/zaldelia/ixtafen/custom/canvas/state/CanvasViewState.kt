/*
 * Holds the mutable state of the drawing screen: the selected tool as one of the rubber, pen or
 * marker codes, the colour choice for pen and marker, flags for panels and tips, and a brush size
 * for each tool taken from SPConfig.
 */
package com.zaldelia.ixtafen.custom.canvas.state

import com.zaldelia.ixtafen.custom.canvas.config.SPConfig

class CanvasViewState {

    companion object {
        const val PAINT_RUBBER = 0  //橡皮
        const val PAINT_PEN = 2     //画笔
        const val PAINT_MASKER = 3  //马克笔
        const val MAX_SIZE = 40f    //最大笔刷大小
    }

    var isInitShowCanvasView = false
    var isInitShowTipResult = false
    var isShowSelectPaintTip = false
    var isShowColorList = false
    var isShowGird = false
    var isShowPaintBox = false
    var isCanBack = false

    var mCurSelectPaint = PAINT_PEN
    var curPenColorIndex = 0
    var curPenColorChildIndex = 3
    var curPenColor = -16777216 //黑色
    var curMaskerColorIndex = 0
    var curMaskerColorChildIndex = 3
    var curMaskerColor = -16777216 //黑色

    /**
     * The three sizes are read from SPConfig once, when the object is built, and this class never
     * writes them back.
     */
    var mPainMaskerSize: Float = SPConfig.GET_PAINT_MASKER_SIZE.getValue()
    var mPainPenSize: Float = SPConfig.GET_PAINT_PEN_SIZE.getValue()
    var mPainRubberSize: Float = SPConfig.GET_PAINT_RUBBER_SIZE.getValue()

    var isActive = true
}
