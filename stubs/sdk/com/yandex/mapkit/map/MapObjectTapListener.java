// Stand-in for Yandex MapKit (a map renderer, not rebuilt here): it draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public interface MapObjectTapListener {
    boolean onMapObjectTap(MapObject mapObject, Point point);
}
