package com.zaldelia.utils

import android.graphics.Paint

object CanvasUtil {

    /**
     * The baseline that centres the paint's text vertically on centerY.
     */
    fun getTextBaselineY(paint: Paint, centerY: Float): Float {
        val fontMetrics = paint.fontMetrics
        return centerY - (fontMetrics.ascent + fontMetrics.descent) / 2f
    }
}
