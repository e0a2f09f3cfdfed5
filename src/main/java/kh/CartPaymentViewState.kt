/*
 * Implements CartPaymentView by turning each call into a BaseViewState command named after the
 * method and carrying the strategy the interface's annotation gives it. Each strategy here must
 * stay in step with that annotation, or replay would differ from what the interface declares.
 */
package kh

import base.BaseViewState
import model.DeliveryType
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import payments.PaymentType
import zg.PaymentItem

class CartPaymentViewState : BaseViewState<CartPaymentView>(), CartPaymentView {
    override fun showPaymentItems(paymentItems: List<PaymentItem>, indexUpdate: List<Int>) =
        command("showPaymentItems", AddToEndSingleStrategy::class) { it.showPaymentItems(paymentItems, indexUpdate) }

    override fun onPaymentTypeChosen(paymentType: PaymentType?, deliveryType: DeliveryType?) =
        command("onPaymentTypeChosen", OneExecutionStateStrategy::class) { it.onPaymentTypeChosen(paymentType, deliveryType) }

    override fun setLoading(value: Boolean) =
        command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(value) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
