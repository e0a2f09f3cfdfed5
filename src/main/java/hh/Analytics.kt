/*
 * Sends named events to AppMetrica when a process-wide switch allows it.
 */
package hh

import android.content.Context
import com.yandex.metrica.YandexMetrica
import javax.inject.Inject

/** Reports the app's events to AppMetrica, unless the customer turned that off. */
class Analytics @Inject constructor() {
    /**
     * Events are dropped silently while disabled.
     */
    fun track(event: AnalyticsEvent, params: Map<String, Any> = emptyMap()) {
        if (enabled) YandexMetrica.reportEvent(event.eventName, params)
    }

    fun setEnabled(enabled: Boolean) {
        // The switch sits in the companion, so it applies to every instance and to the static
        // track too.
        Analytics.enabled = enabled
    }

    companion object {
        /**
         * Volatile so a change made on one thread is seen by reports on other threads.
         */
        @Volatile
        private var enabled = true

        /** Reports an event from a screen that has no Analytics injected. */
        fun track(context: Context, event: AnalyticsEvent) {
            if (enabled) YandexMetrica.reportEvent(event.eventName, emptyMap())
        }
    }
}
