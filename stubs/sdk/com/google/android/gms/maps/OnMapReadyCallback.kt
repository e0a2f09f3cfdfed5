// Stand-in for Google Maps' ready callback (play-services-maps; a map renderer, not rebuilt here).
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
