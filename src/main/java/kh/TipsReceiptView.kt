/*
 * Declares the tips receipt screen's commands. All of them use the interface-wide
 * AddToEndSingleStrategy, so the latest call of each is replayed to a view that attaches later.
 */
package kh

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The receipt of the tips, once the shop has it. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface TipsReceiptView : MvpView {
    fun showProgress(show: Boolean)

    fun showContent()

    fun loadReceipt(url: String)

    /** The receipt is not ready after all the tries. */
    fun showTimeout()
}
