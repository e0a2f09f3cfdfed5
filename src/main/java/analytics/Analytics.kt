/*
 * Sends screen events to AppMetrica under the event's lowercase name, with the screen as a
 * parameter, and lists the sign-in channels by the value each one is reported as.
 */
package analytics

import com.yandex.metrica.YandexMetrica
import javax.inject.Inject

/** Reports what a screen did. */
object AnalyticsTracker {
    fun track(screen: String, event: AnalyticsEvent) {
        YandexMetrica.reportEvent(event.eventName, mapOf("screen" to screen))
    }
}

/** The channel a user signed in by. */
enum class VerificationChannel(val value: String) {
    SMS("sms"),
    PHONE("phone"),
    WHATSAPP("whatsapp"),
    WHATSAPP_SMS("whatsapp_sms"),
    TELEGRAM("telegram")
}
