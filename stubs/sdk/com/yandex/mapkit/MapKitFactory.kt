// Stand-in for the Yandex MapKit SDK's entry point (a map renderer and tile service, not rebuilt
// here): it accepts the API key and hands out the one MapKit.
package com.yandex.mapkit

import android.content.Context

object MapKitFactory {
    private val mapKit = MapKit()

    @JvmStatic
    fun setApiKey(key: String) = Unit

    @JvmStatic
    fun initialize(context: Context) = Unit

    @JvmStatic
    fun getInstance(): MapKit = mapKit
}
