/*
 * On a true result, hides the color list view and posts a sync to it. The sync uses the current
 * paint type to choose which saved color index and child index to pass to fixState. Pen and masker
 * each read their own saved pair, and any other paint falls back to fixed defaults.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View

import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.ui.view.ColorListView2

internal class ColorListSyncAction(private val colorListView: ColorListView2, private val activity: CanvasActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            // INVISIBLE keeps the view in layout while it is hidden, and a false result leaves the
            // view untouched.
            colorListView.visibility = View.INVISIBLE
            // The sync runs later from the view's message queue, so it reads the config state as
            // it stands then.
            colorListView.post {
                syncColorListState(colorListView, activity)
            }
        }
    }

    companion object {
        private fun syncColorListState(colorListView: ColorListView2, activity: CanvasActivity) {
            var colorIndex: Int
            var childIndex: Int
            // Both when blocks switch on the same paint type, so the color index and child index
            // always come from the same pen or masker pair.
            when (activity.mCanvasConfigState.mCurSelectPaint) {
                PaintType.PAINT_PEN -> {
                    colorIndex = activity.mCanvasConfigState.curPenColorIndex
                }
                PaintType.PAINT_MASKER -> {
                    colorIndex = activity.mCanvasConfigState.curMaskerColorIndex
                }
                else -> {
                    colorIndex = 0
                }
            }
            when (activity.mCanvasConfigState.mCurSelectPaint) {
                PaintType.PAINT_PEN -> {
                    childIndex = activity.mCanvasConfigState.curPenColorChildIndex
                }
                PaintType.PAINT_MASKER -> {
                    childIndex = activity.mCanvasConfigState.curMaskerColorChildIndex
                }
                else -> {
                    childIndex = 3
                }
            }
            // For example, with any paint other than pen or masker, fixState receives (0, 3).
            colorListView.fixState(colorIndex, childIndex)
        }
    }
}
