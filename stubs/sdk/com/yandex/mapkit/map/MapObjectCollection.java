// Stand-in for Yandex MapKit (a map renderer, not rebuilt here): it draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapObjectCollection {
    private final List<PlacemarkMapObject> placemarks = new ArrayList<>();

    public PlacemarkMapObject addEmptyPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point);
        placemarks.add(placemark);
        return placemark;
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        return addEmptyPlacemark(point);
    }

    public void clear() {
        placemarks.clear();
    }

    /** The placemarks on the map now. */
    public List<PlacemarkMapObject> getPlacemarks() {
        return Collections.unmodifiableList(new ArrayList<>(placemarks));
    }
}
