// Stand-in for Google Maps' camera moves (play-services-maps; a map renderer, not rebuilt here).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    /**
     * Works before any map is initialized, unlike Google Maps.
     */
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
