// Stand-in for the Yandex MapKit SDK's placemark: a point on the map with its icon or view.
package com.yandex.mapkit.map

import com.yandex.mapkit.geometry.Point
import com.yandex.runtime.image.ImageProvider
import com.yandex.runtime.ui_view.ViewProvider

class PlacemarkMapObject(val geometry: Point) : MapObject() {
    /** What the placemark shows: an ImageProvider or a ViewProvider. */
    var appearance: Any? = null
        private set
    var style = IconStyle()
        private set

    fun setIcon(image: ImageProvider) {
        appearance = image
    }

    fun setView(provider: ViewProvider) {
        appearance = provider
    }

    fun setIconStyle(iconStyle: IconStyle) {
        style = iconStyle
    }
}
