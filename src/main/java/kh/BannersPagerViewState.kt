/*
 * Queues the banner pager's calls so that page ids and the selected page reach a view that
 * attaches later.
 */
package kh

import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy

class BannersPagerViewState : BaseViewState<BannerPagerView>(), BannerPagerView {
    override fun showBanners(pageIdArray: IntArray) = command("showBanners", AddToEndSingleStrategy::class) { it.showBanners(pageIdArray) }

    override fun selectPage(position: Int, animated: Boolean) =
        command("selectPage", AddToEndSingleStrategy::class) { it.selectPage(position, animated) }
}
