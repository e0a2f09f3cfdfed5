// Stand-in for Yandex MapKit (a map renderer, not rebuilt here): it draws nothing.
package com.yandex.runtime.ui_view;

import android.view.View;

public class ViewProvider {
    private final View view;

    public ViewProvider(View view, boolean cacheable) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void snapshot() {
    }
}
