// Stand-in for the Yandex MapKit SDK's map (which draws nothing here): it keeps its camera and its
// objects, and a move ends at once.
package com.yandex.mapkit.map

import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.Point

class Map {
    var isRotateGesturesEnabled = true
    var isNightModeEnabled = false
    val mapObjects = MapObjectCollection()
    var cameraPosition = CameraPosition(Point(0.0, 0.0), 0f, 0f, 0f)
        private set

    fun move(position: CameraPosition, animation: Animation, callback: CameraCallback?) {
        cameraPosition = position
        callback?.onMoveFinished(true)
    }
}
