/*
 * Gives Moxy a new SelectDeliveryViewState whenever getViewState is called for
 * SelectDeliveryPresenter.
 */
package ru.obterel.android.presenter.select_city

import view.SelectDeliveryViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SelectDeliveryPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return SelectDeliveryViewState()
    }
}
