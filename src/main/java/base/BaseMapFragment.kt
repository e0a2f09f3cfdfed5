/*
 * Base of map screens. It keeps a Yandex MapView and a Google map, forwards start and stop to
 * MapKit and the view, and draws routes and points on the Yandex map. Every draw clears the map's
 * objects first, so only the latest route or point is shown.
 */
package base

import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.mapview.MapView
import credentials.CredentialStore
import di.AppComponent
import model.Route
import model.RouteResponse
import ru.obterel.android.data.cache.AppCache

/**
 * A screen with a map (Yandex's view, or Google's in a child fragment): it draws the courier's
 * route, the stops and the restaurant on it.
 */
abstract class BaseMapFragment : BaseFragment(), OnMapReadyCallback {

    /**
     * Set when Google's map calls onMapReady; null before that.
     */
    var googleMap: GoogleMap? = null

    /**
     * Set by the subclass. While it is null, the view's start and stop are skipped and the drawing
     * methods do nothing.
     */
    var mapView: MapView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupInsets()
    }

    open fun setupInsets() = Unit

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
    }

    override fun onStart() {
        super.onStart()
        // MapKit starts before the view and, in onStop, stops after it, so each step mirrors the
        // other.
        MapKitFactory.getInstance().onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        mapView?.onStop()
        MapKitFactory.getInstance().onStop()
        super.onStop()
    }

    fun session(): CredentialStore = getComponent(AppComponent::class.java).credentialStore()

    fun preferences(): AppCache = getComponent(AppComponent::class.java).appCache()

    /** Where the route ends (the restaurant of a pickup order), with the camera on it. */
    open fun showDeliveryPoint(type: RouteResponse.DeliveryType, point: Route.RoutePoint) {
        // Nothing is drawn before the map view is set.
        val map = mapView?.map ?: return
        map.mapObjects.clear()
        map.mapObjects.addPlacemark(point.toPoint()).userData = type
        map.move(CameraPosition(point.toPoint(), ZOOM, 0f, 0f))
    }

    /**
     * The courier's last leg (route), the road ahead (fullRoute), and the stops: the courier first,
     * then the places it goes to.
     */
    open fun drawRoute(route: Route, fullRoute: Route, stops: List<Route.RoutePoint>, type: RouteResponse.DeliveryType) {
        val map = mapView?.map ?: return
        map.mapObjects.clear()
        map.mapObjects.addPolyline(Polyline(route.points.map { it.toPoint() }))
        map.mapObjects.addPolyline(Polyline(fullRoute.points.map { it.toPoint() }))
        // The first stop is tagged COURIER and the others carry the delivery type, so a
        // placemark's userData tells the courier apart from the places it goes to.
        stops.forEachIndexed { index, stop ->
            map.mapObjects.addPlacemark(stop.toPoint()).userData = if (index == 0) COURIER else type
        }
        // The camera centres on the courier; with no stops, it stays where it was.
        stops.firstOrNull()?.let { map.move(CameraPosition(it.toPoint(), ZOOM, 0f, 0f)) }
    }

    fun clearRoute() {
        mapView?.map?.mapObjects?.clear()
    }

    /**
     * Yandex's Point takes latitude first, then longitude.
     */
    private fun Route.RoutePoint.toPoint() = Point(latitude, longitude)

    companion object {
        /** The mark of the courier among the placemarks. */
        const val COURIER = "courier"

        // The same zoom is used for the delivery point and for the route.
        private const val ZOOM = 14f
    }
}
