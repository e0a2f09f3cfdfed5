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

/** Reports sign-ins: by which channel, from which screen. */
class AnalyticsUtility @Inject constructor() {
    fun track(channel: VerificationChannel, sourceScreen: String) {
        YandexMetrica.reportEvent("login", mapOf("channel" to channel.value, "source" to sourceScreen))
    }
}
