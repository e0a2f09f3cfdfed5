/*
 * Shows a page of story-style banners. The banners for a page id are loaded on first attach, and
 * the presenter tracks the current index as the user steps forward, steps back or jumps to a
 * position. Each banner has a load status in bannerStatuses, and every render sends the current
 * model, index and status to the view. initPageId must be called before the view attaches, because
 * pageId is a notNull delegate that loadBanners reads.
 */
package ru.obterel.android.presenter.banners

import ah.BannerModel
import ah.BannerStatus
import ch.BannerMapper
import eg.GetBannersByPromoPageIdUseCase
import kh.BannerView
import moxy.InjectViewState
import model.Banners
import callback.Callback
import ru.obterel.android.presenter.BasePresenter
import kotlin.properties.Delegates

@InjectViewState
class BannerNewPresenter(
        private val getBannersByPromoPageIdUseCase: GetBannersByPromoPageIdUseCase,
        private val mapper: BannerMapper) : BasePresenter<BannerView>() {

    private lateinit var bannerModels: List<BannerModel>
    private var currentIndex: Int = 0
    private var pageId: Int by Delegates.notNull()
    private val bannerStatuses: MutableList<BannerStatus> = ArrayList()

    fun updateBannerStatus(id: Int, status: BannerStatus.Status) {
        // The id must belong to a loaded banner, because firstOrNull with !! throws otherwise.
        // Only the banner on screen is rendered again.
        val bannerStatus = bannerStatuses.firstOrNull { it.id == id }!!
        bannerStatus.updateStatus(status)

        // обновление статуса для отображеного в данный момент баннера
        val currentBannerModel = getCurrentBannerModel()
        if (currentBannerModel.id == id) {
            renderCurrentBanner()
        }
    }

    fun initPageId(pageId: Int) {
        this.pageId = pageId
    }

    private fun loadBanners() {
        viewState.setLoading(true)
        getBannersByPromoPageIdUseCase.execute(object : Callback<List<Banners.Banner>>() {
            override fun onSuccess(banners: List<Banners.Banner>) {
                banners.forEach { banner ->
                    // баннеру без картинки нечего загружать
                    val status = if (banner.imageUrl.isNullOrBlank()) BannerStatus.Status.SUCCESS else BannerStatus.Status.LOADING
                    // Statuses are added in banner order, so getCurrentBannerStatus can read them
                    // with the same currentIndex used for bannerModels.
                    bannerStatuses.add(BannerStatus(banner.id, status))
                }
                bannerModels = mapper.map(banners)

                viewState.setStories(pageId, bannerModels)
                viewState.showBanners(bannerModels)
                renderCurrentBanner()
                viewState.setLoading(false)
            }

            override fun onError(e: Throwable) {
                viewState.showError()
                viewState.setFailed(true)
                viewState.setLoading(false)
            }
        },
                pageId)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadBanners()
    }

    fun onPreviousClicked() {
        showPreviousBanner()
    }

    fun onNextClicked() {
        showNextBanner()
    }

    private fun showNextBanner() {
        if (!::bannerModels.isInitialized) {
            return
        }
        // Example with 3 banners: at index 2 the index rises to 3, is set back to 2, and the view
        // is told the stories are finished. The index never passes the last banner.
        currentIndex++
        if (currentIndex >= bannerModels.size) {
            currentIndex--
            viewState.onStoriesFinished()
        } else {
            renderCurrentBanner()
        }
    }

    private fun showPreviousBanner() {
        // At index 0 the index drops to -1, is set back to 0, and the view is told the stories
        // started. The index never goes below zero.
        currentIndex--
        if (currentIndex < 0) {
            currentIndex++
            viewState.onStoriesStarted()
        } else {
            renderCurrentBanner()
        }
    }

    fun showCurrentBanner() {
        viewState.onBannerClick(getCurrentBannerModel())
    }

    fun setCurrentIndex(index: Int) {
        // The index is not checked here, so callers must pass a position inside the loaded list.
        currentIndex = index
        renderCurrentBanner()
    }

    fun onBannersFinished() {
        viewState.onStoriesFinished()
    }

    fun onNextPageSwiped() {
        showNextBanner()
    }

    private fun renderCurrentBanner() {
        // Before a successful load there is nothing to draw, so rendering is skipped and the
        // lateinit list is not read.
        if (!::bannerModels.isInitialized) {
            return
        }
        viewState.bindBanner(getCurrentBannerModel(), currentIndex, getCurrentBannerStatus().status)
    }

    private fun getCurrentBannerModel(): BannerModel {
        return bannerModels[currentIndex]
    }

    private fun getCurrentBannerStatus(): BannerStatus {
        return bannerStatuses[currentIndex]
    }

    fun closeBanners() {
        viewState.close()
    }
}
