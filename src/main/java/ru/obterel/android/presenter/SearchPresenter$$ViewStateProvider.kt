/*
 * Hands Moxy a new SearchViewState on each request, the state object that keeps and replays
 * commands for the search view.
 */
package ru.obterel.android.presenter

import kh.SearchViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SearchPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = SearchViewState()
}
