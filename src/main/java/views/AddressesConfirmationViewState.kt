/*
 * Records calls to the address details form as BaseViewState commands, each with a tag, the
 * strategy the interface gives it and a lambda that repeats the call on a view.
 */
package views

import base.BaseViewState
import entity.AddressModel
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import ru.obterel.android.feature.burger.address.dialog.edit.ChangingAddressAction
import util.Country

class AddressesConfirmationViewState : BaseViewState<AddressesConfirmationView>(), AddressesConfirmationView {
    override fun showAddress(address: AddressModel) = command("showAddress", AddToEndSingleStrategy::class) { it.showAddress(address) }

    override fun applyLocale(locale: Country) = command("applyLocale", AddToEndSingleStrategy::class) { it.applyLocale(locale) }

    override fun clearAddressDetails() = command("clearAddressDetails", OneExecutionStateStrategy::class) { it.clearAddressDetails() }

    override fun close() = command("close", OneExecutionStateStrategy::class) { it.close() }

    override fun showError(error: ChangingAddressAction) = command("showError", OneExecutionStateStrategy::class) { it.showError(error) }

    /**
     * This overload is tagged showFailure rather than showError, so its commands carry a different
     * tag from the ChangingAddressAction overload.
     */
    override fun showError(e: Throwable) = command("showFailure", OneExecutionStateStrategy::class) { it.showError(e) }
}
