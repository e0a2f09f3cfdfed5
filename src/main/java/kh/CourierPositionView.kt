/*
 * Declares what a presenter tells the courier map. The interface-level AddToEndSingleStrategy
 * applies to every method without its own annotation, so the loading, route and staleness state
 * are kept for a recreated view; only close overrides it to run once.
 */
package kh

import model.Route
import model.RouteResponse
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The courier's way on a full-screen map, or the restaurant of a pickup order. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface CourierPositionView : MvpView {
    fun setLoading(value: Boolean)

    fun showDeliveryType(deliveryType: String?)

    fun showDeliveryPoint(type: RouteResponse.DeliveryType, point: Route.RoutePoint)

    fun drawRoute(route: Route, fullRoute: Route, stops: List<Route.RoutePoint>, type: RouteResponse.DeliveryType)

    fun clearRoute()

    fun setRouteVisible(visible: Boolean)

    fun setCourierStale(stale: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun close()
}
