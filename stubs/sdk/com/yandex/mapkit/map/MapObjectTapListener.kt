// Stand-in for the Yandex MapKit SDK's map object tap listener.
package com.yandex.mapkit.map

import com.yandex.mapkit.geometry.Point

fun interface MapObjectTapListener {
    fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean
}
