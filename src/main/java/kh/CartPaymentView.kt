/*
 * Declares what a presenter tells the cart's payment-method screen: with Moxy, the item list and
 * the loading flag survive view recreation, while the choice and errors reach the view once.
 */
package kh

import model.DeliveryType
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import payments.PaymentType
import zg.PaymentItem

interface CartPaymentView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showPaymentItems(paymentItems: List<PaymentItem>, indexUpdate: List<Int>)

    /**
     * Both types may be null; it runs once so a recreated view does not react to the same choice
     * twice.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onPaymentTypeChosen(paymentType: PaymentType?, deliveryType: DeliveryType?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(value: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
