/*
 * Serves a fixed list of fragments to a pager, taking optional page titles from a parallel list by
 * position. Only the visible page's fragment is resumed.
 */
package com.zaldelia.ixtafen.custom.canvas.common.adapter.paper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 标准的FragmentPagerAdapter
 */
class StandardPagerAdapter(
    fm: FragmentManager,
    private val titles: List<String>?,
    private val fragments: List<Fragment>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Null titles give no title. A titles list shorter than the fragments list throws at the
        // missing positions.
        return titles?.get(position)
    }
}
