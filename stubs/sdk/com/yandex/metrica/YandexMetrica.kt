// Stand-in for AppMetrica (an analytics service on its maker's servers, not rebuilt here): it
// accepts the calls and sends nothing.
package com.yandex.metrica

import android.app.Application
import android.content.Context

object YandexMetrica {
    @JvmStatic
    fun activate(context: Context, config: YandexMetricaConfig) = Unit

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) = Unit

    @JvmStatic
    fun reportEvent(eventName: String, attributes: Map<String, Any>) = Unit
}
