/*
 * Implements GiftTypeView by wrapping each call in a BaseViewState command named after the method,
 * with the interface's strategy.
 */
package kh

import base.BaseViewState
import model.GiftItem
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class GiftTypeViewState : BaseViewState<GiftTypeView>(), GiftTypeView {
    override fun showGifts(gifts: List<GiftItem>) =
        command("showGifts", AddToEndSingleStrategy::class) { it.showGifts(gifts) }

    /**
     * Runs once, so a restored list does not close its dialog again.
     */
    override fun notifyParentUpdated() =
        command("notifyParentUpdated", OneExecutionStateStrategy::class) { it.notifyParentUpdated() }

    override fun showError(e: Throwable) =
        command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
