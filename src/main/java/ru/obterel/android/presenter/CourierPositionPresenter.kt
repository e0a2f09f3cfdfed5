/*
 * Shows where a courier is and draws the route to the remaining stops, and can also show the cafe
 * of an order. start marks the presenter active and then loads the current order if an order
 * number was set, or the courier route if not; fetchCafes and loadRoute return at once until start
 * has run. For a route, the newest track point and possibly one before it form the courier's last
 * segment. That segment is routed first, then the stops are routed, and both results go to
 * drawRoute. startPolling repeats loadRoute every 30 seconds on the UI scheduler, and
 * lastTimestamp and lastPoint carry state from one poll to the next.
 */
package ru.obterel.android.presenter

import routing.CourierRouteUseCase
import routing.OsmRouteUseCase
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kg.GetCurrentOrderUseCase
import dg.GetDepartmentsInfoUseCase
import kh.CourierPositionView
import model.Department
import model.DeliveryType
import model.Order
import model.Route
import model.RouteResponse
import callback.Callback
import rx.SchedulersProvider
import moxy.InjectViewState

@InjectViewState
class CourierPositionPresenter(
    private val courierRouteUseCase: CourierRouteUseCase,
    private val getCurrentOrderUseCase: GetCurrentOrderUseCase,
    private val getDepartmentsInfoUseCase: GetDepartmentsInfoUseCase,
    private val osmRouteUseCase: OsmRouteUseCase
) : BasePresenter<CourierPositionView>() {

    companion object {
        /**
         * Interval between route polls in startPolling.
         */
        private val pollPeriodMillis = TimeUnit.SECONDS.toMillis(30)
        /**
         * A track point older than server time minus this many seconds marks the courier as stale;
         * it is exposed to Java as a static field.
         */
        @JvmField
        val routeTimeoutSeconds = TimeUnit.MINUTES.toSeconds(5)
    }

    private var orderNumber: String? = null
    private var active = false

    private var currentOrder: Order? = null

    /**
     * Sent with every route request. It is set to one past the newest track timestamp, so the next
     * poll asks only for later points.
     */
    private var lastTimestamp = 0L
    /**
     * Newest track point from the previous response, used to join the new segment to the old one
     * and for the stale check.
     */
    private var lastPoint: RouteResponse.TimedRoutePoint? = null

    private var pollingDisposable: Disposable? = null

    /**
     * Looks for the cafe whose id equals the current order's cafeId; if several matched, the last
     * one would win. With no match, or no current order, nothing is drawn. The department id is
     * passed as an Int, or as null when it is absent or not numeric.
     */
    private fun fetchCafes(progress: Boolean) {
        if (!active) return
        if (progress) viewState.setLoading(true)


        getDepartmentsInfoUseCase.execute(object : Callback<List<Department>>() {
            override fun onSuccess(cafes: List<Department>) {
                viewState.setLoading(false)
                var destination: Route.RoutePoint? = null
                cafes.forEach {
                    if (currentOrder != null && currentOrder!!.cafeId == it.id) {
                        destination = Route.RoutePoint(it.latitude, it.longitude)
                    }
                }

                if (destination != null) {
                    viewState.showDeliveryPoint(RouteResponse.DeliveryType.CAFE, destination!!)
                    viewState.setRouteVisible(true)
                }

            }

            override fun onError(error: Throwable) {
                viewState.setLoading(false)
            }

        }, currentOrder?.departmentId?.toIntOrNull())

    }

    fun setOrderNumber(orderNumber: String?) {
        this.orderNumber = orderNumber
    }

    fun start() {
        active = true
        refresh()
    }

    private fun refresh() {
        if (orderNumber != null) {
            loadOrder()
        } else {
            loadRoute(true)
        }
    }

    private fun loadOrder() {
        getCurrentOrderUseCase.execute(object : Callback<Order>() {
            override fun onSuccess(order: Order) {
                viewState.setLoading(false)
                currentOrder = order
                // Cafe data is fetched only when the order's delivery type differs from the
                // lowercase name of DELIVERY.
                if (order.deliveryType != DeliveryType.DELIVERY.toString().lowercase()) {
                    fetchCafes(true)
                }
                viewState.showDeliveryType(order.deliveryType)
            }

            override fun onError(error: Throwable) {
                viewState.setLoading(false)
            }

        }, null)
    }

    private fun loadRoute(progress: Boolean) {
        if (!active) return
        if (progress) viewState.setLoading(true)
        courierRouteUseCase.execute(object : Callback<RouteResponse>() {
            override fun onSuccess(response: RouteResponse) {
                viewState.setLoading(false)
                val routePoints = response.deliveryPoints
                // With no delivery points there is nothing to follow, so the route is hidden and
                // cleared and polling is stopped.
                if (routePoints.isEmpty()) {
                    viewState.setCourierStale(false)
                    viewState.setRouteVisible(false)
                    viewState.clearRoute()
                    pollingDisposable?.let {
                        if (!it.isDisposed) it.dispose()
                    }
                } else {
                    val size = response.track.size

                    // An empty track gives no new position, so only the stale flag is refreshed
                    // and no route is requested.
                    if (size == 0) {
                        updateCourierStale(response.serverTime)
                        return
                    }


                    val lastTimedPoint = response.track[size - 1]
                    val verticesRoute = mutableListOf<Route.RoutePoint>()
                    // A previous point is put in front of the newest one only when it is close to
                    // it in time. For example, with a newest timestamp of 1000 and lastPoint at
                    // 900, 1000 - 122 = 878 < 900, so lastPoint starts the segment. At 850 it
                    // would not, and the track's second-to-last point is tried instead under the
                    // same test.
                    if (lastPoint != null && lastTimedPoint.timestamp!! - 122 < lastPoint!!.timestamp!!) {
                        verticesRoute.add(Route.RoutePoint(lastPoint!!.latitude, lastPoint!!.longitude))
                    } else if (size > 1 && lastTimedPoint.timestamp!! - 122 < response.track[size - 2].timestamp!!) {
                        val point = response.track[size - 2]
                        verticesRoute.add(Route.RoutePoint(point.latitude, point.longitude))
                    }
                    verticesRoute.add(Route.RoutePoint(lastTimedPoint.latitude, lastTimedPoint.longitude))

                    // Stops begin at the courier's newest position, followed by each delivery
                    // point, so the second route runs from the courier through all stops.
                    val newStops = ArrayList<Route.RoutePoint>(1 + routePoints.size)
                    if (routePoints.isNotEmpty()) {
                        newStops.add(Route.RoutePoint(lastTimedPoint.latitude, lastTimedPoint.longitude))
                        routePoints.forEach { stop ->
                            newStops.add(Route.RoutePoint(stop!!.latitude, stop.longitude))
                        }
                    }

                    // Stored before updateCourierStale runs, because that method reads lastPoint.
                    lastPoint = lastTimedPoint
                    lastTimestamp = lastTimedPoint.timestamp!! + 1
                    updateCourierStale(response.serverTime)
                    requestRouteWithStops(response.routingUrl, response.deliveryType, verticesRoute, newStops)
                }
            }

            override fun onError(error: Throwable) {
                viewState.setLoading(false)
            }

        }, lastTimestamp)
    }

    /**
     * Feeds the courier's segment route into requestOsmRoute, which routes the stops and then
     * draws both.
     */
    private fun requestRouteWithStops(
        routingUrl: String?,
        deliveryType: RouteResponse.DeliveryType,
        vertices: List<Route.RoutePoint>,
        stops: List<Route.RoutePoint>
    ) {
        // A single vertex is used as a route with distance 0.0. Two vertices are routed first, and
        // routingUrl must be non-null or !! throws.
        if (vertices.size == 1) {
            requestOsmRoute(routingUrl, deliveryType, Route(vertices, listOf(0.0)), stops)
        } else {
            osmRouteUseCase.execute(object : Callback<Route>() {
                override fun onSuccess(route: Route) {
                    viewState.setLoading(false)
                    requestOsmRoute(routingUrl, deliveryType, route, stops)
                }

                override fun onError(error: Throwable) {
                    viewState.setLoading(false)
                }

            }, OsmRouteUseCase.Params(routingUrl!!, vertices))
        }
    }

    /**
     * Routes the stops with the same routing URL, then draws the segment route built earlier
     * together with the stop route, the delivery type and the stops.
     */
    private fun requestOsmRoute(
        routingUrl: String?,
        deliveryType: RouteResponse.DeliveryType,
        vertices: Route,
        stops: List<Route.RoutePoint>
    ) {
        osmRouteUseCase.execute(object : Callback<Route>() {
            override fun onSuccess(route: Route) {
                viewState.setLoading(false)
                viewState.drawRoute(vertices, route, stops, deliveryType)
                viewState.setRouteVisible(true)
            }

            override fun onError(error: Throwable) {
                viewState.setLoading(false)
            }

        }, OsmRouteUseCase.Params(routingUrl!!, stops))
    }

    /**
     * Does nothing until a track point has been seen. With server time 10000 and
     * routeTimeoutSeconds 300, a point at 9600 is stale and one at 9800 is not.
     */
    private fun updateCourierStale(now: Long) {
        val point = lastPoint
        if (point != null) {
            viewState.setCourierStale(point.timestamp!! < (now - routeTimeoutSeconds))
        }
    }

    /**
     * Any earlier subscription is disposed first so that only one poll runs, and the initial delay
     * of 0 fires a poll at once.
     */
    fun startPolling() {
        stopPolling()
        pollingDisposable = Observable.interval(0, pollPeriodMillis, TimeUnit.MILLISECONDS)
            .subscribeOn(SchedulersProvider.io())
            .observeOn(SchedulersProvider.ui())
            .subscribe { loadRoute(false) }
    }

    /**
     * Does nothing when no subscription is held.
     */
    fun stopPolling() {
        pollingDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                pollingDisposable = null
            }
        }
    }
}
