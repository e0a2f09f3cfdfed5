/*
 * Declares what a presenter tells the address editor; every command runs once, so none of them,
 * closing included, is replayed when the view is recreated.
 */
package kh

import eh.AddressesEvent
import moxy.MvpView
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** Editing one saved address. */
interface EditAddressesView : MvpView {
    /** A field the address cannot be saved without is empty. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showEvent(event: AddressesEvent)

    /** The address was saved or removed. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun finish()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
