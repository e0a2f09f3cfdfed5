/*
 * Implements CourierPositionView by wrapping each call in a BaseViewState command with
 * AddToEndSingleStrategy, the interface's default, or OneExecutionStateStrategy for close.
 */
package kh

import base.BaseViewState
import model.Route
import model.RouteResponse
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class CourierPositionViewState : BaseViewState<CourierPositionView>(), CourierPositionView {
    override fun setLoading(value: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(value) }

    override fun showDeliveryType(deliveryType: String?) =
        command("showDeliveryType", AddToEndSingleStrategy::class) { it.showDeliveryType(deliveryType) }

    /**
     * showDeliveryPoint, drawRoute and clearRoute all pass the tag mapObjects, so they form one
     * slot: under AddToEndSingleStrategy the latest replaces the earlier ones, and a view restored
     * after clearRoute gets no old route or point.
     */
    override fun showDeliveryPoint(type: RouteResponse.DeliveryType, point: Route.RoutePoint) =
        command("mapObjects", AddToEndSingleStrategy::class) { it.showDeliveryPoint(type, point) }

    override fun drawRoute(route: Route, fullRoute: Route, stops: List<Route.RoutePoint>, type: RouteResponse.DeliveryType) =
        command("mapObjects", AddToEndSingleStrategy::class) { it.drawRoute(route, fullRoute, stops, type) }

    override fun clearRoute() = command("mapObjects", AddToEndSingleStrategy::class) { it.clearRoute() }

    override fun setRouteVisible(visible: Boolean) = command("setRouteVisible", AddToEndSingleStrategy::class) { it.setRouteVisible(visible) }

    /**
     * Kept as state, so a recreated map shows the courier as stale until a later call says
     * otherwise.
     */
    override fun setCourierStale(stale: Boolean) = command("setCourierStale", AddToEndSingleStrategy::class) { it.setCourierStale(stale) }

    override fun close() = command("close", OneExecutionStateStrategy::class) { it.close() }
}
