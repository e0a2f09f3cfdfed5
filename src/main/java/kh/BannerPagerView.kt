/*
 * Declares the pager view over promo pages: the pages to show and which one is selected.
 */
package kh

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The promo pages, one after another. */
interface BannerPagerView : MvpView {
    /**
     * Both calls are kept for replay.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showBanners(pageIdArray: IntArray)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun selectPage(position: Int, animated: Boolean)
}
