/*
 * Moxy finds this provider by BannerNewPresenter's class name plus the $$ViewStateProvider suffix.
 * Each getViewState call returns a separate instance.
 */
package ru.obterel.android.presenter.banners

import kh.BannerNewViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Gives Moxy a new BannerNewViewState, which records view commands and replays them.
 */
open class `BannerNewPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BannerNewViewState()
}
