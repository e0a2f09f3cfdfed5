/*
 * Moxy view for the address search results; AddToEndSingleStrategy keeps only the latest
 * showAddresses call to replay when the view reattaches.
 */
package searchview

import address.AddressModel
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * The address search dialog over the address map.
 */
interface DeliverySearchView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showAddresses(addresses: List<AddressModel>)
}
