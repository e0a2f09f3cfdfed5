/*
 * Contract of the address details form. The interface-wide AddToEndSingle strategy keeps the
 * latest address and locale for a reattached form. Clearing, closing and both error kinds are
 * overridden to OneExecution and happen once.
 */
package views

import entity.AddressModel
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.obterel.android.feature.burger.address.dialog.edit.ChangingAddressAction
import util.Country

/** The details form of a delivery address (the feature version of the checkout's dialog). */
@StateStrategyType(AddToEndSingleStrategy::class)
interface AddressesConfirmationView : MvpView {
    fun showAddress(address: AddressModel)
    fun applyLocale(locale: Country)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun clearAddressDetails()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun close()
    /**
     * There are two showError overloads: one for a failed address change action and one for any
     * other throwable.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(error: ChangingAddressAction)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
