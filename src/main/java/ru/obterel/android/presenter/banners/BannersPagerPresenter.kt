/*
 * Shows a pager of banner pages and selects the page that matches the starting page id. initPages
 * must be called before the view attaches, because both fields throw when read unset.
 */
package ru.obterel.android.presenter.banners

import kh.BannerPagerView
import moxy.InjectViewState
import ru.obterel.android.presenter.BasePresenter
import kotlin.properties.Delegates

@InjectViewState
class BannersPagerPresenter : BasePresenter<BannerPagerView>() {

    private lateinit var pageIdArray: IntArray
    private var pageId: Int by Delegates.notNull()

    fun initPages(pageId: Int, pageIdArray: IntArray) {
        this.pageIdArray = pageIdArray
        this.pageId = pageId
    }

    override fun onFirstViewAttach() {
        viewState.showBanners(pageIdArray)
        selectInitialPage()
    }

    private fun selectInitialPage() {
        // indexOf returns -1 when pageId is not in the array, and that value is passed on
        // unchanged.
        val initialPosition = pageIdArray.indexOf(pageId)
        viewState.selectPage(initialPosition, false)
    }

}
