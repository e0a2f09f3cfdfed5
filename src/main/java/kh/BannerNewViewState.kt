/*
 * Queues BannerView calls as named commands, so stories and banners reach a view that attaches
 * later, while one-off calls are not replayed.
 */
package kh

import ah.BannerModel
import ah.BannerStatus
import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Strategies mirror BannerView: state setters such as setStories, setLoading, bindBanner and
 * setFailed are kept for replay, while showBanners, errors, story start and finish, clicks and
 * close run once.
 */
class BannerNewViewState : BaseViewState<BannerView>(), BannerView {
    override fun setStories(position: Int, bannerModels: List<BannerModel>) =
        command("setStories", AddToEndSingleStrategy::class) { it.setStories(position, bannerModels) }

    override fun setLoading(isLoading: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isLoading) }

    override fun showBanners(bannerModels: List<BannerModel>) =
        command("showBanners", OneExecutionStateStrategy::class) { it.showBanners(bannerModels) }

    override fun bindBanner(model: BannerModel, position: Int, status: BannerStatus.Status) =
        command("bindBanner", AddToEndSingleStrategy::class) { it.bindBanner(model, position, status) }

    override fun setFailed(isFailed: Boolean) = command("setFailed", AddToEndSingleStrategy::class) { it.setFailed(isFailed) }

    override fun showError() = command("showError", OneExecutionStateStrategy::class) { it.showError() }

    override fun onStoriesFinished() = command("onStoriesFinished", OneExecutionStateStrategy::class) { it.onStoriesFinished() }

    override fun onStoriesStarted() = command("onStoriesStarted", OneExecutionStateStrategy::class) { it.onStoriesStarted() }

    /**
     * onBannerClick and close are one-off, so a click or close is not repeated when a view
     * reattaches.
     */
    override fun onBannerClick(model: BannerModel) = command("onBannerClick", OneExecutionStateStrategy::class) { it.onBannerClick(model) }

    override fun close() = command("close", OneExecutionStateStrategy::class) { it.close() }
}
