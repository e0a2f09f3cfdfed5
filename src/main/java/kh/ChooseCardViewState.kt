/*
 * Implements ChooseCardView by turning each call into a BaseViewState command named after the
 * method, with the strategy the interface declares.
 */
package kh

import base.BaseViewState
import eh.ValidationState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import zg.PaymentCard

class ChooseCardViewState : BaseViewState<ChooseCardView>(), ChooseCardView {
    override fun showFieldError(state: ValidationState) =
        command("showFieldError", OneExecutionStateStrategy::class) { it.showFieldError(state) }

    override fun showTotalAmount(totalAmount: Float) =
        command("showTotalAmount", AddToEndSingleStrategy::class) { it.showTotalAmount(totalAmount) }

    override fun onCardSelected(paymentCard: PaymentCard) =
        command("onCardSelected", OneExecutionStateStrategy::class) { it.onCardSelected(paymentCard) }

    /**
     * showError takes no argument here, unlike the other screens, so the command carries nothing
     * but the call itself.
     */
    override fun showError() = command("showError", OneExecutionStateStrategy::class) { it.showError() }
}
