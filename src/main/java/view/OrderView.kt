/*
 * Calls that drive the order screen through Moxy. Methods default to AddToEndSingleStrategy: their
 * latest call is kept and replayed to a newly attached view. Those marked
 * OneExecutionStateStrategy are actions and errors that must happen only once. OrderMvpViewState
 * repeats these strategies, so a change here must be mirrored there.
 */
package view

import model.Order
import model.Route
import model.RouteResponse
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import stoplist.StopListNewDialog
import uimodel.AdditionalProduct
import uimodel.NotificationState
import uimodel.OrderProduct

/** The order being followed: its status, products, prices, map and actions. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface OrderView : MvpView {
    /**
     * Replayed state: the last value wins on re-attach.
     */
    fun showLoading(value: Boolean)

    fun showMap(isShow: Boolean)

    /**
     * Replaced, not stacked, by the next call: only the latest order is replayed.
     */
    fun showOrder(order: Order, products: List<OrderProduct>, appRatePossible: Boolean)

    fun showOrderStatus(statusTitle: String, statusId: Int, statuses: List<Order.Status>)

    fun onDeliveryTypeChanged(deliveryType: String)

    fun showRelatedProducts(products: List<OrderProduct>)

    fun showPrices(allDiscount: Float?, bonusesGained: Float?, order: Order)

    fun showDeliveryPrice(deliveryPrice: Float?, regionPrice: Float?, terms: String?, condition: String?)

    fun disableCarArrivedButton()

    fun showAdditionalProducts(products: List<AdditionalProduct>)

    fun showNotification(state: NotificationState)

    fun showRepeatOrderState()

    fun showOrderRemoved()

    fun setArrivalWarningVisible(visible: Boolean)

    /**
     * This and drawRoute share one tag in OrderMvpViewState, so only the later of them is
     * replayed.
     */
    fun showDeliveryPoint(type: RouteResponse.DeliveryType, point: Route.RoutePoint)

    fun drawRoute(route: Route, fullRoute: Route, stops: List<Route.RoutePoint>, type: RouteResponse.DeliveryType)

    /**
     * From here on, each method runs once on the view and is not replayed.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun startCloudTips(info: Order.TipsInfo)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showStopList(stopList: List<StopListNewDialog.StopItem>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showEnablePushDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showUpdateDialog()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun closeOrderScreen()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openCart()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showSelfCarInfo(orderId: Int, selfCar: Order.SelfCar)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPaymentInfo(orderId: Int, data: List<String>)

    /**
     * Both showError overloads run once; a new view never shows an old error.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError()
}
