// Stand-in for the Yandex MapKit runtime's view shown as a placemark.
package com.yandex.runtime.ui_view

import android.view.View

class ViewProvider @JvmOverloads constructor(val view: View, val cacheable: Boolean = false) {
    fun snapshot() = Unit
}
