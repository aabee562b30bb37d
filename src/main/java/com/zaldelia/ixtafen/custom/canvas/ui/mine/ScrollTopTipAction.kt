/*
 * End callback from onRecyclerScroll; it acts only on upward scrolls, showing the tip on tab 0 (or
 * with no pager) when isShowDraftTip is set, and hiding it otherwise.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

internal class ScrollTopTipAction(
    private val isScrollToTop: Boolean,
    private val fragment: MineFragment,
) : () -> Unit {
    override fun invoke() {
        // 创建按钮展开后，再按需显示“未发布的草稿”提示
        if (isScrollToTop) {
            fragment.showCreateTip(
                (fragment.tab_paper?.currentItem ?: 0) == 0 && fragment.isShowDraftTip
            )
        }
    }
}
