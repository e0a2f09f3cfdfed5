package hh

import com.yandex.metrica.YandexMetrica
import javax.inject.Inject

/** How a user confirmed a sign-in, as analytics names it. */
enum class AnalyticsAuthType(val value: String) {
    PHONE("phone"),
    SMS("sms"),
    TELEGRAM("telegram")
}

/** Reports confirmed sign-ins. */
class Analytics2 @Inject constructor() {
    fun trackAuth(type: AnalyticsAuthType) {
        YandexMetrica.reportEvent("auth", mapOf("type" to type.value))
    }
}
