/*
 * Holds address search view calls in Moxy for views that attach later.
 */
package ru.obterel.android.feature.address.screen.search

import address.AddressModel
import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import searchview.DeliverySearchView

class SelectDeliverySearchViewState : BaseViewState<DeliverySearchView>(), DeliverySearchView {
    /**
     * AddToEndSingle keeps only the newest address list for replay.
     */
    override fun showAddresses(addresses: List<AddressModel>) =
        command("showAddresses", AddToEndSingleStrategy::class) { it.showAddresses(addresses) }
}
