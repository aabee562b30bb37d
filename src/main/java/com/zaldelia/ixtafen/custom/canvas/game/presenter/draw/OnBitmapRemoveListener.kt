/*
 * Receives the key and cached bitmap dropped from a PaintBitmapPool.
 */
package com.zaldelia.ixtafen.custom.canvas.game.presenter.draw

/**
 * 缓存中的 bitmap 被移除时的回调
 */
interface OnBitmapRemoveListener {

    fun onMinBitmapEvicted(indexKey: Int, evictedValue: BasePaintDraw.MinBitmap)
}
