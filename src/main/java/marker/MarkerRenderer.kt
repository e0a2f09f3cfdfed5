/*
 * Draws department markers on a Yandex MapKit map and swaps icons to show the selected one.
 * showMarkers adds one placemark per department and indexes it by department id. selectMarker then
 * walks that index, giving the chosen id the full icon and every other marker the raster one. Call
 * showMarkers first, because selectMarker reaches only the placemarks already indexed.
 */
package marker

import address.AddressModel
import android.content.Context
import android.graphics.PointF
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.runtime.image.ImageProvider
import ru.obterel.android.R

/**
 * Puts the restaurants on the map as markers and marks the selected one.
 */
class MarkerRenderer(private val context: Context) {

    /**
     * Keyed by department id; a later department with the same id replaces the earlier entry.
     */
    private val placemarks = mutableMapOf<Int, PlacemarkMapObject>()
    private var selectedId: Int? = null

    fun showMarkers(map: Map, list: List<AddressModel.Department>, tapListener: MapObjectTapListener) {
        placemarks.clear()
        for (department in list) {
            val placemark = map.mapObjects.addPlacemark(Point(department.location.latitude, department.location.longitude))
            // The department is stored on the placemark, so the one shared tap listener can tell
            // which department was tapped.
            placemark.userData = department
            placemark.setIcon(ImageProvider.fromResource(context, R.drawable.ic_map_marker_raster_remake))
            // The anchor is the horizontal centre and bottom edge, so the icon's tip rests on the
            // coordinate.
            placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 1f)))
            placemark.addTapListener(tapListener)
            placemarks[department.id] = placemark
        }
    }

    /**
     * selectedId is stored even when no placemark has that id; in that case every marker gets the
     * raster icon.
     */
    fun selectMarker(context: Context, id: Int) {
        selectedId = id
        for ((departmentId, placemark) in placemarks) {
            val icon = if (departmentId == id) R.drawable.ic_map_marker_remake else R.drawable.ic_map_marker_raster_remake
            placemark.setIcon(ImageProvider.fromResource(context, icon))
        }
    }

    /** The restaurant marked as selected, if any. */
    fun selectedId(): Int? = selectedId
}
