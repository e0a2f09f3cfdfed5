// Stand-in for the Yandex MapKit SDK's collection of map objects.
package com.yandex.mapkit.map

import com.yandex.mapkit.geometry.Point

class MapObjectCollection {
    private val objects = mutableListOf<PlacemarkMapObject>()

    /** The placemarks on the map, in the order they were added. */
    val placemarks: List<PlacemarkMapObject> get() = objects

    fun addEmptyPlacemark(point: Point): PlacemarkMapObject = PlacemarkMapObject(point).also { objects += it }

    fun clear() = objects.clear()
}
