// Stand-in for Yandex MapKit (a map renderer, not rebuilt here): it draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapObjectCollection {
    private final List<PlacemarkMapObject> placemarks = new ArrayList<>();
    private final List<PolylineMapObject> polylines = new ArrayList<>();

    public PlacemarkMapObject addEmptyPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point);
        placemarks.add(placemark);
        return placemark;
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        // Delegates to addEmptyPlacemark, so the icon stays null, whereas MapKit's
        // addPlacemark(Point) gives the placemark its default icon.
        return addEmptyPlacemark(point);
    }

    public PolylineMapObject addPolyline(Polyline polyline) {
        PolylineMapObject object = new PolylineMapObject(polyline);
        polylines.add(object);
        return object;
    }

    public void clear() {
        placemarks.clear();
        polylines.clear();
    }

    /** The lines on the map now. */
    public List<PolylineMapObject> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** The placemarks on the map now. */
    public List<PlacemarkMapObject> getPlacemarks() {
        return Collections.unmodifiableList(new ArrayList<>(placemarks));
    }
}
