// Stand-in for Yandex MapKit (a map renderer, not rebuilt here): it draws nothing.
// It keeps the camera position, the camera listeners and the objects placed on it, so that the
// screens' code runs; gesture() plays what a user's drag of the map reports.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;
import java.util.ArrayList;
import java.util.List;

public class Map {
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 10f, 0f, 0f);
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private boolean rotateGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean nightModeEnabled;

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void move(CameraPosition position) {
        moveTo(position, CameraUpdateReason.APPLICATION);
    }

    /**
     * Animation ignored: the camera jumps and the callback hears true before move returns.
     */
    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        moveTo(position, CameraUpdateReason.APPLICATION);
        if (callback != null) callback.onMoveFinished(true);
    }

    /** A user's drag that ends with the camera over the target. */
    public void gesture(Point target) {
        cameraPosition = new CameraPosition(target, cameraPosition.getZoom(), cameraPosition.getAzimuth(), cameraPosition.getTilt());
        // Not in MapKit: listeners hear GESTURES twice, unfinished then finished, at the new
        // target.
        notifyListeners(CameraUpdateReason.GESTURES, false);
        notifyListeners(CameraUpdateReason.GESTURES, true);
    }

    private void moveTo(CameraPosition position, CameraUpdateReason reason) {
        cameraPosition = position;
        notifyListeners(reason, true);
    }

    private void notifyListeners(CameraUpdateReason reason, boolean finished) {
        for (CameraListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCameraPositionChanged(this, cameraPosition, reason, finished);
        }
    }

    /**
     * Held strongly here; MapKit keeps camera listeners by weak reference only.
     */
    public void addCameraListener(CameraListener listener) {
        if (!cameraListeners.contains(listener)) cameraListeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        cameraListeners.remove(listener);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isNightModeEnabled() {
        return nightModeEnabled;
    }

    public void setNightModeEnabled(boolean enabled) {
        nightModeEnabled = enabled;
    }
}
