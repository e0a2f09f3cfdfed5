/*
 * Moxy finds this provider by BannersPagerPresenter's class name plus the $$ViewStateProvider
 * suffix. Each getViewState call returns a separate instance.
 */
package ru.obterel.android.presenter.banners

import kh.BannersPagerViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Gives Moxy a new BannersPagerViewState, which records view commands and replays them.
 */
open class `BannersPagerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BannersPagerViewState()
}
