/*
 * Declares what a presenter tells the gift list: the gifts are kept for a recreated view, while
 * the saved signal and errors are delivered once.
 */
package kh

import model.GiftItem
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The gifts of a promo event to choose from. */
interface GiftTypeView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showGifts(gifts: List<GiftItem>)

    /** The chosen gifts were saved: the dialog that holds the list closes. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun notifyParentUpdated()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
