/*
 * Each getViewState call returns a new CatalogViewState, so every presenter instance gets its own
 * queue of view commands.
 */
package ru.obterel.android.presenter

import kh.CatalogViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Moxy finds this class by name to create CatalogPresenter's view state.
 */
class `CatalogPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CatalogViewState()
}
