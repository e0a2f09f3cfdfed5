/*
 * Declares two commands. The result list is kept and replayed to a view that attaches later, while
 * an error message runs only once.
 */
package kh

import address.DeliveryAddress
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * The address search: saved addresses and suggestions, or restaurants, matching the query.
 */
interface SelectDeliverySearchView : MvpView {
    /**
     * Each call replaces the list kept before it.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showItems(addresses: List<DeliveryAddress>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(message: String?)
}
