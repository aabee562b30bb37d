package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Rows 0 to 2 (the two titles and the hot-user row) span the whole grid; each work or ad takes a
 * single column.
 */
class HotSpanSizeLookup(private val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (position < 3) spanCount else 1
    }
}
