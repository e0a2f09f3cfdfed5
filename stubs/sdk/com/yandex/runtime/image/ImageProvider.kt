// Stand-in for the Yandex MapKit runtime's image source of a placemark icon.
package com.yandex.runtime.image

import android.content.Context

class ImageProvider private constructor(val resourceId: Int) {
    companion object {
        @JvmStatic
        fun fromResource(context: Context, resourceId: Int) = ImageProvider(resourceId)
    }
}
