/*
 * End callback from fixTipState; when isShow is true, it shows the tip exactly when isShowDraftTip
 * is set, and otherwise does nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

internal class ShowCreateTipAction(
    private val isShow: Boolean,
    private val fragment: MineFragment,
) : () -> Unit {
    override fun invoke() {
        // 创建按钮展开后，再按需显示“未发布的草稿”提示
        if (isShow) {
            fragment.showCreateTip(isShow && fragment.isShowDraftTip)
        }
    }
}
