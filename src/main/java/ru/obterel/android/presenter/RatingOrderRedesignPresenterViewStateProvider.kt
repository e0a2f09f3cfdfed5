/*
 * Supplies Moxy with a new RatingOrderRedesignViewState each time it asks for this presenter's
 * view state.
 */
package ru.obterel.android.presenter

import kh.RatingOrderRedesignViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `RatingOrderRedesignPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return RatingOrderRedesignViewState()
    }

}
