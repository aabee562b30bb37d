package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import androidx.recyclerview.widget.RecyclerView

/**
 * Adds no offsets: the cards space themselves with their own margins and the titles set theirs
 * in TitleHolder.setMargin.
 */
class HotItemDecoration : RecyclerView.ItemDecoration()
