/*
 * Shows one banner screen per page id in a ViewPager2.
 */
package pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.obterel.android.view.fragment.banners.BannerFragment

/** The promo pages, one stories screen each. */
class BannerPagerAdapter(fragment: Fragment, private val pageIds: IntArray) : FragmentStateAdapter(fragment) {
    /**
     * The page count equals the number of ids. An empty array gives no pages.
     */
    override fun getItemCount(): Int = pageIds.size

    /**
     * A fragment is made for each position when the pager needs it. FragmentStateAdapter keeps and
     * restores its state.
     */
    override fun createFragment(position: Int): Fragment = BannerFragment.create(pageIds[position])
}
