// Stand-in for the Yandex MapKit SDK's placemark icon style.
package com.yandex.mapkit.map

import android.graphics.PointF

class IconStyle {
    var anchorPoint: PointF? = null
        private set

    fun setAnchor(anchor: PointF): IconStyle = apply { anchorPoint = anchor }
}
