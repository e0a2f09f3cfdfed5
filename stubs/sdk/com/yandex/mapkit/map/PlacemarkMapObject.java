// Stand-in for Yandex MapKit (a map renderer, not rebuilt here): it draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;
import com.yandex.runtime.ui_view.ViewProvider;

public class PlacemarkMapObject extends MapObject {
    private final Point geometry;
    private ImageProvider icon;
    private IconStyle iconStyle;
    private ViewProvider view;
    private boolean draggable;

    public PlacemarkMapObject(Point geometry) {
        this.geometry = geometry;
    }

    public Point getGeometry() {
        return geometry;
    }

    public void setIcon(ImageProvider icon) {
        this.icon = icon;
    }

    public ImageProvider getIcon() {
        return icon;
    }

    public void setIconStyle(IconStyle style) {
        this.iconStyle = style;
    }

    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public void setView(ViewProvider view) {
        this.view = view;
    }

    public ViewProvider getView() {
        return view;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /**
     * Only stores the flag, and the geometry never changes, while MapKit lets the user drag a
     * draggable placemark.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
