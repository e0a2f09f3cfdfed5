// Stand-in for the Yandex MapKit SDK's camera animation.
package com.yandex.mapkit

class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH, LINEAR }
}
