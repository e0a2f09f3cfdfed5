// Stand-in for the Yandex MapKit SDK's map object.
package com.yandex.mapkit.map

import com.yandex.mapkit.geometry.Point

open class MapObject {
    var userData: Any? = null
    var isDraggable = false
    private val tapListeners = mutableListOf<MapObjectTapListener>()

    fun addTapListener(listener: MapObjectTapListener) {
        tapListeners += listener
    }

    /**
     * What the SDK does when the user taps the object at the point: its tap listeners hear of it,
     * the last added first, until one consumes the tap.
     */
    fun tap(point: Point): Boolean = tapListeners.asReversed().any { it.onMapObjectTap(this, point) }
}
