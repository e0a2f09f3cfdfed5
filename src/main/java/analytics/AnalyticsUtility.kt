/*
 * Reports sign-ins and checkout events to AppMetrica. Each method sends one event as soon as it is
 * called, and the class holds no state.
 */
package analytics

import com.yandex.metrica.YandexMetrica
import javax.inject.Inject
import model.CartItem

/** Reports the checkout's events and the sign-ins to AppMetrica. */
class AnalyticsUtility @Inject constructor() {
    /** A sign-in: by which channel, from which screen. */
    fun track(channel: VerificationChannel, sourceScreen: String) {
        // The channel's value is sent rather than its enum name, so WHATSAPP_SMS is reported as
        // whatsapp_sms.
        YandexMetrica.reportEvent("login", mapOf("channel" to channel.value, "source" to sourceScreen))
    }

    fun logEvent(event: AnalyticsEvent, params: Map<String, Any>) =
        YandexMetrica.reportEvent(event.name.lowercase(), params)

    fun trackOrderPlaced() = YandexMetrica.reportEvent("order_placed", emptyMap<String, Any>())

    /**
     * Only the number of lines is sent, not what they contain: an order with three cart lines
     * reports items=3.
     */
    fun trackOrderCreated(orderId: String, total: Float, items: List<CartItem>, withPromoCode: Boolean) =
        YandexMetrica.reportEvent(
            "order_created",
            mapOf("order_id" to orderId, "total" to total, "items" to items.size, "promocode" to withPromoCode)
        )
}
