// Stand-in for Google Maps' coordinates (play-services-maps; a map renderer, not rebuilt here).
package com.google.android.gms.maps.model

/**
 * Kept as given; Google Maps clamps latitude to ±90 and wraps longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double)
