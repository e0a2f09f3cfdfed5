/*
 * Implements DeliveryClosestSelfView by wrapping each call in a BaseViewState command named after
 * the method, with the strategy the interface gives it.
 */
package kh

import base.BaseViewState
import java.util.Date
import model.Cart
import model.Department
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class DeliveryClosestSelfViewState : BaseViewState<DeliveryClosestSelfView>(), DeliveryClosestSelfView {
    /**
     * The interface's class-level default is not read by this code, so the strategy is passed
     * explicitly.
     */
    override fun showDeliveryClosestSelf(point: Cart.DeliveryClosestSelf?, timeClosed: Date?, address: String?, departments: List<Department>) =
        command("showDeliveryClosestSelf", AddToEndSingleStrategy::class) { it.showDeliveryClosestSelf(point, timeClosed, address, departments) }

    override fun close() = command("close", OneExecutionStateStrategy::class) { it.close() }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
