/*
 * Declares what a presenter tells the closest-restaurant offer: its content is kept for a
 * recreated view through the interface's default strategy, while closing and errors run once.
 */
package kh

import java.util.Date
import model.Cart
import model.Department
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The offer to take the order at the closest restaurant instead. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface DeliveryClosestSelfView : MvpView {
    /**
     * point, timeClosed and address may each be null; departments may not.
     */
    fun showDeliveryClosestSelf(point: Cart.DeliveryClosestSelf?, timeClosed: Date?, address: String?, departments: List<Department>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun close()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
