/*
 * Builds the three tab fragments in title order (draft, released, collected); MineFragment calls
 * it once through lazy.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import androidx.fragment.app.Fragment

internal object TabFragmentsFactory : () -> ArrayList<Fragment> {
    override fun invoke(): ArrayList<Fragment> {
        return arrayListOf<Fragment>(
            DraftFragment(),
            MyPostFragment(),
            MyCollectFragment()
        )
    }
}
