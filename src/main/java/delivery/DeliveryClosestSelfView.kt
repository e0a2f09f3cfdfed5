/*
 * The interface-wide strategy keeps only the latest showSelfDelivery and replays it on reattach.
 * close and showStopList override it to run once, so after recreation the screen is not closed
 * again and the stop list is not shown again.
 */
package delivery

import java.util.Date
import model.Department
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import selfdelivery.SelfDeliveryPoint
import stoplist.StopListNewDialog

/** The offer to take the order at the closest restaurant instead of having it delivered. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface DeliveryClosestSelfView : MvpView {
    fun showSelfDelivery(self: SelfDeliveryPoint?, deliveryTime: Date?, deliveryAddress: String?, departments: List<Department>, displayTimeZone: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun close()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showStopList(stopList: List<StopListNewDialog.StopItem>, isCartEmpty: Boolean)
}
