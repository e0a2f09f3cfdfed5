/*
 * Supplies Moxy with a new CancelOrderViewState for the cancel order dialog's presenter, to record
 * and replay its view commands.
 */
package ru.obterel.android.feature.order.current.dialog.cancel

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import views.CancelOrderViewState

// Moxy finds this provider by the presenter's class name.
class `CancelOrderDialogPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CancelOrderViewState()
}
