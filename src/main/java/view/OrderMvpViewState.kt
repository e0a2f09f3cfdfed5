/*
 * Records every OrderView call as a Moxy command, so a view that attaches later, such as after
 * rotation, gets the screen rebuilt. Each call names a tag and a strategy matching the annotation
 * on OrderView. AddToEndSingleStrategy replaces any queued command with the same tag, so only the
 * latest showOrder or showPrices is replayed. OneExecutionStateStrategy commands run once and are
 * then dropped, so dialogs and navigation never repeat.
 */
package view

import base.BaseViewState
import model.Order
import model.Route
import model.RouteResponse
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import stoplist.StopListNewDialog
import uimodel.AdditionalProduct
import uimodel.NotificationState
import uimodel.OrderProduct

/**
 * Implements OrderView so it can stand in for the view; each method only wraps the call in
 * command.
 */
class OrderMvpViewState : BaseViewState<OrderView>(), OrderView {
    /**
     * Latest value only: a re-attached view sees the current loading state, not its history.
     */
    override fun showLoading(value: Boolean) = command("showLoading", AddToEndSingleStrategy::class) { it.showLoading(value) }

    override fun showMap(isShow: Boolean) = command("showMap", AddToEndSingleStrategy::class) { it.showMap(isShow) }

    /**
     * The tag is the method name, so a new order replaces the previous one in the queue whatever
     * its arguments.
     */
    override fun showOrder(order: Order, products: List<OrderProduct>, appRatePossible: Boolean) =
        command("showOrder", AddToEndSingleStrategy::class) { it.showOrder(order, products, appRatePossible) }

    override fun showOrderStatus(statusTitle: String, statusId: Int, statuses: List<Order.Status>) =
        command("showOrderStatus", AddToEndSingleStrategy::class) { it.showOrderStatus(statusTitle, statusId, statuses) }

    override fun onDeliveryTypeChanged(deliveryType: String) =
        command("onDeliveryTypeChanged", AddToEndSingleStrategy::class) { it.onDeliveryTypeChanged(deliveryType) }

    override fun showRelatedProducts(products: List<OrderProduct>) =
        command("showRelatedProducts", AddToEndSingleStrategy::class) { it.showRelatedProducts(products) }

    override fun showPrices(allDiscount: Float?, bonusesGained: Float?, order: Order) =
        command("showPrices", AddToEndSingleStrategy::class) { it.showPrices(allDiscount, bonusesGained, order) }

    override fun showDeliveryPrice(deliveryPrice: Float?, regionPrice: Float?, terms: String?, condition: String?) =
        command("showDeliveryPrice", AddToEndSingleStrategy::class) { it.showDeliveryPrice(deliveryPrice, regionPrice, terms, condition) }

    /**
     * Kept as state, so a re-attached view also gets the button disabled.
     */
    override fun disableCarArrivedButton() =
        command("disableCarArrivedButton", AddToEndSingleStrategy::class) { it.disableCarArrivedButton() }

    override fun showAdditionalProducts(products: List<AdditionalProduct>) =
        command("showAdditionalProducts", AddToEndSingleStrategy::class) { it.showAdditionalProducts(products) }

    /**
     * Only the latest notification state is kept.
     */
    override fun showNotification(state: NotificationState) =
        command("showNotification", AddToEndSingleStrategy::class) { it.showNotification(state) }

    override fun showRepeatOrderState() = command("showRepeatOrderState", AddToEndSingleStrategy::class) { it.showRepeatOrderState() }

    override fun showOrderRemoved() = command("showOrderRemoved", AddToEndSingleStrategy::class) { it.showOrderRemoved() }

    override fun setArrivalWarningVisible(visible: Boolean) =
        command("setArrivalWarningVisible", AddToEndSingleStrategy::class) { it.setArrivalWarningVisible(visible) }

    /**
     * Shares the "mapObjects" tag with drawRoute, so whichever came last replaces the other and
     * only one map state is replayed.
     */
    override fun showDeliveryPoint(type: RouteResponse.DeliveryType, point: Route.RoutePoint) =
        command("mapObjects", AddToEndSingleStrategy::class) { it.showDeliveryPoint(type, point) }

    /**
     * Same tag as showDeliveryPoint; a route replaces a queued point and vice versa.
     */
    override fun drawRoute(route: Route, fullRoute: Route, stops: List<Route.RoutePoint>, type: RouteResponse.DeliveryType) =
        command("mapObjects", AddToEndSingleStrategy::class) { it.drawRoute(route, fullRoute, stops, type) }

    /**
     * One-off: a re-attached view does not restart the tips flow.
     */
    override fun startCloudTips(info: Order.TipsInfo) = command("startCloudTips", OneExecutionStateStrategy::class) { it.startCloudTips(info) }

    override fun showStopList(stopList: List<StopListNewDialog.StopItem>) =
        command("showStopList", OneExecutionStateStrategy::class) { it.showStopList(stopList) }

    override fun showEnablePushDialog() = command("showEnablePushDialog", OneExecutionStateStrategy::class) { it.showEnablePushDialog() }

    override fun showUpdateDialog() = command("showUpdateDialog", OneExecutionStateStrategy::class) { it.showUpdateDialog() }

    /**
     * Runs once, so a re-created screen is not closed again.
     */
    override fun closeOrderScreen() = command("closeOrderScreen", OneExecutionStateStrategy::class) { it.closeOrderScreen() }

    /**
     * Runs once, so returning to this screen does not reopen the cart.
     */
    override fun openCart() = command("openCart", OneExecutionStateStrategy::class) { it.openCart() }

    override fun showSelfCarInfo(orderId: Int, selfCar: Order.SelfCar) =
        command("showSelfCarInfo", OneExecutionStateStrategy::class) { it.showSelfCarInfo(orderId, selfCar) }

    override fun showPaymentInfo(orderId: Int, data: List<String>) =
        command("showPaymentInfo", OneExecutionStateStrategy::class) { it.showPaymentInfo(orderId, data) }

    /**
     * Both showError overloads share one tag; each still runs once.
     */
    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }

    override fun showError() = command("showError", OneExecutionStateStrategy::class) { it.showError() }
}
