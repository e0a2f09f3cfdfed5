/*
 * Wraps AppMetrica's reportEvent for screen events, delivery choices and cart changes. Each method
 * reports one event as soon as it is called, and the class holds no state of its own.
 */
package analytics

import com.yandex.metrica.YandexMetrica
import javax.inject.Inject
import model.DeliveryType

/**
 * The injectable face of the analytics: screen events, the delivery types chosen and the cart's
 * changes.
 */
class Analytics2 @Inject constructor() {

    fun logEvent(event: AnalyticsEvent) {
        // event.name.lowercase() gives the same string as eventName, so CLEAR_CART is reported as
        // clear_cart, here with no parameters.
        YandexMetrica.reportEvent(event.name.lowercase(), emptyMap())
    }

    /**
     * An alias of logEvent: both names report exactly the same event.
     */
    fun track(event: AnalyticsEvent) = logEvent(event)

    fun track(deliveryType: DeliveryType) {
        // The enum name of the delivery type, lowercased, is sent as the type parameter of
        // delivery_type.
        YandexMetrica.reportEvent("delivery_type", mapOf<String, Any>("type" to deliveryType.name.lowercase()))
    }

    fun trackItemAdded(productId: Int, name: String, price: Double, quantity: Double, category: String, screen: String) {
        YandexMetrica.reportEvent(
            "add_to_cart",
            mapOf("id" to productId, "name" to name, "price" to price, "quantity" to quantity, "category" to category, "screen" to screen)
        )
    }

    fun trackItemRemoved(category: String, price: Double, productId: Int, name: String) {
        // Unlike trackItemAdded, this event sends no quantity and no screen.
        YandexMetrica.reportEvent("remove_from_cart", mapOf("id" to productId, "name" to name, "price" to price, "category" to category))
    }

    fun trackCartCounter(count: Int, total: Float) {
        YandexMetrica.reportEvent("cart_counter", mapOf("count" to count, "total" to total))
    }

    fun trackCartView() {
        YandexMetrica.reportEvent("cart_view", emptyMap())
    }
}
