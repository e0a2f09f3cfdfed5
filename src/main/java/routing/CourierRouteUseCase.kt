/*
 * Chains two backend calls: it reads the current order, takes its courier, then fetches that
 * courier's route and maps the reply into a RouteResponse. An order that has no courier yet ends
 * the Single with NoSuchElementException, so the route call is never made.
 */
package routing

import io.reactivex.Single
import javax.inject.Inject
import kg.GetCurrentOrderUseCase
import model.Route
import model.RouteResponse
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The way of the courier who carries the order in progress, since a time (params: seconds; 0 for
 * the whole track).
 */
class CourierRouteUseCase @Inject constructor(private val api: ApiMethods) : UseCase<RouteResponse, Long>() {

    override fun buildUseCase(params: Long?): Single<RouteResponse> = api.getCurrentOrder().flatMap { order ->
        val courier = order.courierId ?: return@flatMap Single.error<RouteResponse>(NoSuchElementException("No courier yet"))
        // A params of null, 0 or below is sent as null, meaning the whole track; 120 is sent as
        // 120. A missing server timestamp falls back to the device clock in seconds. Any
        // deliveryType other than "cafe", null included, becomes DELIVERY.
        api.getCourierRoute(params?.takeIf { it > 0 }, courier).map { response ->
            RouteResponse(
                track = response.routePoints.map { RouteResponse.TimedRoutePoint(it.latitude, it.longitude, it.timestamp) },
                deliveryPoints = response.stops.map { Route.RoutePoint(it.latitude, it.longitude) },
                serverTime = response.timestamp ?: System.currentTimeMillis() / 1000,
                routingUrl = response.routingUrl,
                deliveryType = if (response.deliveryType == "cafe") RouteResponse.DeliveryType.CAFE else RouteResponse.DeliveryType.DELIVERY
            )
        }
    }
}
