// Stand-in for Yandex MapKit (a map renderer, not rebuilt here): it draws nothing.
package com.yandex.mapkit.map;

public interface CameraCallback {
    void onMoveFinished(boolean completed);
}
