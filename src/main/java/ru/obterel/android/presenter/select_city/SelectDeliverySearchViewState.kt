/*
 * Moxy view state for delivery address search. The latest address list is kept and replayed to a
 * recreated view, while an error message, which may be null, is shown only once.
 */
package ru.obterel.android.presenter.select_city

import address.DeliveryAddress
import base.BaseViewState
import kh.SelectDeliverySearchView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SelectDeliverySearchViewState : BaseViewState<SelectDeliverySearchView>(), SelectDeliverySearchView {
    override fun showItems(addresses: List<DeliveryAddress>) =
        command("showItems", AddToEndSingleStrategy::class) { it.showItems(addresses) }

    override fun showError(message: String?) =
        command("showError", OneExecutionStateStrategy::class) { it.showError(message) }
}
