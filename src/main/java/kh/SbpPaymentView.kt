/*
 * Declares the SbpPaymentView commands. The bank list and the loading state are replayed to a view
 * that attaches later; opening the payment app and errors run only once.
 */
package kh

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import xf.SbpMembersResponse.Member as SbpMember

interface SbpPaymentView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showBanks(members: List<SbpMember>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(isLoading: Boolean)

    /**
     * Runs once, so the payment app is not opened again when the screen is recreated.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openPaymentApp(url: String, qrUrl: String, bankInvoiceId: String, intentUrl: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
