/*
 * Lets a topic-details host react when its list reaches the top.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

interface OnTopicDetailsView {
    /**
     * recycler触顶不可滚动
     */
    fun onRecyclerScroll(isScrollToTop: Boolean)
}
