/*
 * Declares what the checkout address screen's presenter can ask its view to do.
 */
package kh

import cartconfirmation.AddressDraft
import eh.AddressesEvent
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import util.Country

/** The address details form of the checkout. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface AddressesConfirmationView : MvpView {
    /**
     * These use the interface-wide AddToEndSingleStrategy, so the call stays queued and is
     * replayed when a view attaches.
     */
    fun applyLocale(locale: Country)
    fun showDeliveryInfo(address: AddressDraft)

    /**
     * One-off calls run once and are not replayed, so an event, navigation or error is not
     * repeated on reattach.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showEvent(event: AddressesEvent)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showAddressChanged()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateNext()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
