// Stand-in for Google Maps' map controls (play-services-maps; a map renderer, not rebuilt here).
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isZoomControlsEnabled = true
    var isMapToolbarEnabled = true
    var isCompassEnabled = true
}
