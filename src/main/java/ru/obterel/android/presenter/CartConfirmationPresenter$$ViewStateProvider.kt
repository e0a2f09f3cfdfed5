/*
 * Gives Moxy a new CartConfirmationView$$State each time the presenter is asked for its view
 * state.
 */
package ru.obterel.android.presenter

import cartconfirmation.`CartConfirmationView$$State`
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CartConfirmationPresenter$$ViewStateProvider` : ViewStateProvider() {
    public override fun getViewState(): MvpViewState<out MvpView>? {
        return `CartConfirmationView$$State`()
    }

}
