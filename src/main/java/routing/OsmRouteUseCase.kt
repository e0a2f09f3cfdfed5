/*
 * Builds an OSRM request url from the points and fetches the route. It then decodes the first
 * route's polyline into points and keeps that route's distance as a one-element list. An empty
 * routes list fails the Single with NoSuchElementException carrying the response code.
 */
package routing

import io.reactivex.Single
import javax.inject.Inject
import model.Route
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * A route by road through the points, from the routing service at the url (an OSRM "route"
 * service: the points go as lon,lat pairs, the line comes back as an encoded polyline).
 */
class OsmRouteUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Route, OsmRouteUseCase.Params>() {

    data class Params(val url: String, val points: List<Route.RoutePoint>)

    override fun buildUseCase(params: Params?): Single<Route> {
        /**
         * params must not be null, or !! throws. Longitude comes first: points (55.75, 37.61) and
         * (55.76, 37.62) give "37.61,55.75;37.62,55.76".
         */
        val coordinates = params!!.points.joinToString(";") { "${it.longitude},${it.latitude}" }
        /**
         * trimEnd drops a trailing slash from the base url, so the path joins it with exactly one
         * slash; overview=full asks for the whole geometry rather than a simplified one.
         */
        return api.getOsmRoute("${params.url.trimEnd('/')}/route/v1/driving/$coordinates?overview=full").map { response ->
            val route = response.routes.firstOrNull() ?: throw NoSuchElementException("No route: ${response.code}")
            // A null geometry decodes as an empty string, giving a route with no points.
            Route(decode(route.geometry.orEmpty()), listOf(route.distance))
        }
    }

    /** Decodes a polyline in the encoded polyline format (precision 5). */
    private fun decode(line: String): List<Route.RoutePoint> {
        val points = mutableListOf<Route.RoutePoint>()
        var index = 0
        var latitude = 0
        var longitude = 0
        // Reads one signed value. The 5-bit pieces of each chunk are joined, lowest first, until a
        // chunk lacks the 0x20 continuation bit; then the low bit picks the sign.
        fun next(): Int {
            var result = 0
            var shift = 0
            var b: Int
            do {
                // Subtracting 63 turns a character back into its 6-bit chunk: 'A' (65) gives 2,
                // '@' (64) gives 1.
                b = line[index++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            // Odd results are negative: 2 gives 1, while 1 gives -1 (0 inverted).
            return if (result and 1 != 0) (result shr 1).inv() else result shr 1
        }
        // Values come in latitude, longitude pairs, and each is a delta from the previous point.
        while (index < line.length) {
            latitude += next()
            longitude += next()
            // Precision 5 means a running total of 3850000 is 38.5 degrees.
            points += Route.RoutePoint(latitude / 1e5, longitude / 1e5)
        }
        return points
    }
}
