/*
 * The presenter sends these commands. Each runs once on the attached view and is not replayed to a
 * re-attached view, so a restored screen won't repeat them.
 */
package editaddress

import moxy.MvpView
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.obterel.android.feature.burger.address.dialog.edit.EditAddressError

/** Editing or removing one saved address. */
interface EditAddressesView : MvpView {
    /** The address was saved or removed. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onAddressSaved()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(error: EditAddressError)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
