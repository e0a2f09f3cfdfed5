// Stand-in for Yandex MapKit (a map renderer, not rebuilt here): it draws nothing.
package com.yandex.mapkit.map;

public enum CameraUpdateReason { GESTURES, APPLICATION }
