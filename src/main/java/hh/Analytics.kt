package hh

import android.content.Context
import com.yandex.metrica.YandexMetrica
import javax.inject.Inject

/** Reports the app's events to AppMetrica. */
class Analytics @Inject constructor() {
    fun track(event: AnalyticsEvent, params: Map<String, Any> = emptyMap()) {
        YandexMetrica.reportEvent(event.eventName, params)
    }

    companion object {
        /** Reports an event from a screen that has no Analytics injected. */
        fun track(context: Context, event: AnalyticsEvent) {
            YandexMetrica.reportEvent(event.eventName, emptyMap())
        }
    }
}
