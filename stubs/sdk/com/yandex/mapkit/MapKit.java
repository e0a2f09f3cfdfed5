// Stand-in for Yandex MapKit (a map renderer, not rebuilt here): it draws nothing.
package com.yandex.mapkit;

/** The MapKit instance; starts and stops with the screens that show a map. */
public class MapKit {
    private int started;

    public void onStart() {
        started++;
    }

    public void onStop() {
        started--;
    }

    public boolean isStarted() {
        return started > 0;
    }
}
