/*
 * Declares what a presenter tells the card-choice screen: the total amount is kept for a recreated
 * view, while field errors, the chosen card and the error notice are delivered once.
 */
package kh

import eh.ValidationState
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import zg.PaymentCard

interface ChooseCardView : MvpView {
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showFieldError(state: ValidationState)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showTotalAmount(totalAmount: Float)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onCardSelected(paymentCard: PaymentCard)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError()
}
