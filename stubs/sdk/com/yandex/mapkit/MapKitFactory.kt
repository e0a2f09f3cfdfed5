// Stand-in for the Yandex MapKit SDK's entry point (a map renderer and tile service, not rebuilt
// here): it accepts the API key and hands out one MapKit instance.
package com.yandex.mapkit

object MapKitFactory {
    private val instance = MapKit()

    /**
     * Key ignored; MapKit requires it before initialize.
     */
    @JvmStatic
    fun setApiKey(key: String) = Unit

    @JvmStatic
    fun initialize(context: android.content.Context) = Unit

    @JvmStatic
    fun getInstance(): MapKit = instance
}
