/*
 * Declares what a promo page's presenter can ask its view: set stories, bind a banner's status,
 * and show loading, failure or error. It also reports story start, finish, clicks and close.
 */
package kh

import ah.BannerModel
import ah.BannerStatus
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** A promo page's stories. */
interface BannerView : MvpView {
    /**
     * With no interface-wide strategy, each method names its own: state setters are kept for
     * replay and one-off events are not.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setStories(position: Int, bannerModels: List<BannerModel>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(isLoading: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showBanners(bannerModels: List<BannerModel>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun bindBanner(model: BannerModel, position: Int, status: BannerStatus.Status)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setFailed(isFailed: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onStoriesFinished()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onStoriesStarted()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onBannerClick(model: BannerModel)

    /**
     * close runs once and is never replayed to a later view.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun close()
}
