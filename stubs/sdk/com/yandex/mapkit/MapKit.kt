// Stand-in for the Yandex MapKit SDK's MapKit: whether any map is on screen.
package com.yandex.mapkit

class MapKit {
    var isStarted = false
        private set

    fun onStart() {
        isStarted = true
    }

    fun onStop() {
        isStarted = false
    }
}
