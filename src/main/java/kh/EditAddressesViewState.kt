/*
 * Implements EditAddressesView by wrapping each call in a BaseViewState command with
 * OneExecutionStateStrategy, named after the method.
 */
package kh

import base.BaseViewState
import eh.AddressesEvent
import moxy.viewstate.strategy.OneExecutionStateStrategy

class EditAddressesViewState : BaseViewState<EditAddressesView>(), EditAddressesView {
    override fun showEvent(event: AddressesEvent) = command("showEvent", OneExecutionStateStrategy::class) { it.showEvent(event) }

    /**
     * Once only, so a restored editor is not finished twice.
     */
    override fun finish() = command("finish", OneExecutionStateStrategy::class) { it.finish() }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
