/*
 * Moxy finds this provider by SortCatalogPresenter's name. Each getViewState call builds a
 * separate view state, and the class can be subclassed.
 */
package ru.obterel.android.presenter

import kh.SortCatalogViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Gives Moxy a new SortCatalogViewState, which records view commands and replays them.
 */
open class `SortCatalogPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SortCatalogViewState()
}
