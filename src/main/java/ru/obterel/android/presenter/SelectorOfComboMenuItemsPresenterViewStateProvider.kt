/*
 * Gives Moxy a new SelectorOfComboMenuItemsViewState for each request, the state object that keeps
 * and replays commands for the combo selector view.
 */
package ru.obterel.android.presenter

import kh.SelectorOfComboMenuItemsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SelectorOfComboMenuItemsPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return SelectorOfComboMenuItemsViewState()
    }
}
