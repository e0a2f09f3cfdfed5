/*
 * Queues the address editor's calls in Moxy; all three are one-execution, so each reaches a view
 * once and is then dropped.
 */
package ru.obterel.android.feature.burger.address.dialog.edit

import base.BaseViewState
import editaddress.EditAddressesView
import moxy.viewstate.strategy.OneExecutionStateStrategy

class EditAddressesViewState : BaseViewState<EditAddressesView>(), EditAddressesView {
    override fun onAddressSaved() = command("onAddressSaved", OneExecutionStateStrategy::class) { it.onAddressSaved() }

    override fun showError(error: EditAddressError) = command("showError", OneExecutionStateStrategy::class) { it.showError(error) }

    /**
     * Tagged "showFailure", apart from the other showError, so Moxy tracks the two overloads
     * separately.
     */
    override fun showError(e: Throwable) = command("showFailure", OneExecutionStateStrategy::class) { it.showError(e) }
}
