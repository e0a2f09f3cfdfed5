// Stand-in for the Yandex MapKit SDK's entry point (a map renderer and tile service, not rebuilt
// here): it accepts the API key.
package com.yandex.mapkit

object MapKitFactory {
    @JvmStatic
    fun setApiKey(key: String) = Unit
}
