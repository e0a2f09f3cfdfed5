/*
 * Passes each DeliveryClosestSelfView call to command with its name, its strategy and a lambda
 * that applies it to a view. The strategies must match the interface's, where showSelfDelivery
 * inherits AddToEndSingleStrategy from the interface annotation.
 */
package delivery

import base.BaseViewState
import java.util.Date
import model.Department
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import selfdelivery.SelfDeliveryPoint
import stoplist.StopListNewDialog

class DeliveryClosestSelfViewState : BaseViewState<DeliveryClosestSelfView>(), DeliveryClosestSelfView {
    /**
     * All five arguments are captured together, so a replay shows exactly the last set passed.
     */
    override fun showSelfDelivery(self: SelfDeliveryPoint?, deliveryTime: Date?, deliveryAddress: String?, departments: List<Department>, displayTimeZone: String?) =
        command("showSelfDelivery", AddToEndSingleStrategy::class) { it.showSelfDelivery(self, deliveryTime, deliveryAddress, departments, displayTimeZone) }

    override fun close() = command("close", OneExecutionStateStrategy::class) { it.close() }

    override fun showStopList(stopList: List<StopListNewDialog.StopItem>, isCartEmpty: Boolean) =
        command("showStopList", OneExecutionStateStrategy::class) { it.showStopList(stopList, isCartEmpty) }
}
