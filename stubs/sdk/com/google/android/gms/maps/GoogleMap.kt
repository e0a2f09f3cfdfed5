// Stand-in for Google Maps' map (play-services-maps; a map renderer, not rebuilt here): it draws
// nothing and keeps where its camera was moved.
package com.google.android.gms.maps

class GoogleMap internal constructor() {

    val uiSettings = UiSettings()

    /**
     * Google Maps has no such property, only cameraPosition.
     */
    var cameraUpdate: CameraUpdate? = null
        private set

    fun moveCamera(update: CameraUpdate) {
        cameraUpdate = update
    }
}
