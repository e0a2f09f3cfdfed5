package analytics

import com.yandex.metrica.YandexMetrica
import javax.inject.Inject
import model.DeliveryType

/**
 * The injectable face of the analytics: screen events and the delivery types chosen.
 */
class Analytics2 @Inject constructor() {

    fun logEvent(event: AnalyticsEvent) {
        YandexMetrica.reportEvent(event.name.lowercase(), emptyMap())
    }

    fun track(deliveryType: DeliveryType) {
        YandexMetrica.reportEvent("delivery_type", mapOf<String, Any>("type" to deliveryType.name.lowercase()))
    }
}
