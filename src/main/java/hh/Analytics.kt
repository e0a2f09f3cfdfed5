package hh

import com.yandex.metrica.YandexMetrica
import javax.inject.Inject

/** Reports the app's events to AppMetrica. */
class Analytics @Inject constructor() {
    fun track(event: AnalyticsEvent, params: Map<String, Any> = emptyMap()) {
        YandexMetrica.reportEvent(event.eventName, params)
    }
}
