/*
 * Finds the fragment a ViewPager2 is showing.
 */
package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

/**
 * This lookup relies on FragmentStateAdapter's tag format.
 */
object FragmentLookup {
    /**
     * The page fragment a ViewPager2 shows now: FragmentStateAdapter adds each page under the tag
     * "f" and its item id.
     */
    fun findCurrentFragment(pager: ViewPager2, fragmentManager: FragmentManager): Fragment? {
        // A pager with no adapter, or one that is not a FragmentStateAdapter, gives null.
        val adapter = pager.adapter as? FragmentStateAdapter ?: return null
        // An empty adapter still reports currentItem 0, and this guard returns null for it.
        if (pager.currentItem !in 0 until adapter.itemCount) return null
        // With the default item ids, page 2 is tagged "f2". fragmentManager must be the one the
        // adapter adds pages to, such as the host's childFragmentManager. A page not yet added
        // gives null.
        return fragmentManager.findFragmentByTag("f" + adapter.getItemId(pager.currentItem))
    }
}
