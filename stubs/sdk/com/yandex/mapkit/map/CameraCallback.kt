// Stand-in for the Yandex MapKit SDK's camera move callback.
package com.yandex.mapkit.map

fun interface CameraCallback {
    fun onMoveFinished(completed: Boolean)
}
