/*
 * Queues the address screen's view calls as named commands, each with the strategy its interface
 * method declares, so they reach views that attach later.
 */
package kh

import base.BaseViewState
import cartconfirmation.AddressDraft
import eh.AddressesEvent
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import util.Country

/**
 * Each method hands command a tag equal to its own name, the strategy, and a lambda that repeats
 * the call on a view.
 */
class AddressesConfirmationViewState : BaseViewState<AddressesConfirmationView>(), AddressesConfirmationView {
    override fun applyLocale(locale: Country) =
        command("applyLocale", AddToEndSingleStrategy::class) { it.applyLocale(locale) }

    override fun showDeliveryInfo(address: AddressDraft) =
        command("showDeliveryInfo", AddToEndSingleStrategy::class) { it.showDeliveryInfo(address) }

    override fun showEvent(event: AddressesEvent) =
        command("showEvent", OneExecutionStateStrategy::class) { it.showEvent(event) }

    override fun showAddressChanged() =
        command("showAddressChanged", OneExecutionStateStrategy::class) { it.showAddressChanged() }

    override fun navigateNext() =
        command("navigateNext", OneExecutionStateStrategy::class) { it.navigateNext() }

    /**
     * showError runs once, so an error given before a view attaches is shown a single time.
     */
    override fun showError(e: Throwable) =
        command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
