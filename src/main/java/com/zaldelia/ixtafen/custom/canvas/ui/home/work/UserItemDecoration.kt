/*
 * Adds a right-hand gap of cc_card_item_space pixels after each cell of the horizontal hot-user
 * row except the last, so the gap falls only between cells.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R

/**
 * Gap between the users of the horizontal hot-user row, none after the last one.
 */
class UserItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val mSpace = context.resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val count = parent.adapter?.itemCount ?: 0
        // Example: with 5 users, positions 0 to 3 get the gap and position 4 does not.
        if (parent.getChildAdapterPosition(view) < count - 1) {
            outRect.right = mSpace
        }
    }
}
