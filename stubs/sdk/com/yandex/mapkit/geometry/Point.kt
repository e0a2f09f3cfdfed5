// Stand-in for the Yandex MapKit SDK's geographic point.
package com.yandex.mapkit.geometry

data class Point(val latitude: Double, val longitude: Double)
