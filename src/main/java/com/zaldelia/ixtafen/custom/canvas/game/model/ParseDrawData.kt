/*
 * Pairs drawing data, which may be null, with two optional bitmaps that can be reassigned later.
 */
package com.zaldelia.ixtafen.custom.canvas.game.model

import android.graphics.Bitmap

import java.io.Serializable

data class ParseDrawData(
    val drawData: DrawData?,
    var paperBitmap: Bitmap? = null,
    var lastEffectBitmap: Bitmap? = null
): Serializable {


}
