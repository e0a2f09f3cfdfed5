/*
 * Labels sign-in methods for analytics and reports cart add and remove and sign-in events to
 * AppMetrica with fixed event names and parameter keys.
 */
package hh

import com.yandex.metrica.YandexMetrica
import javax.inject.Inject

/** How a user confirmed a sign-in, as analytics names it. */
enum class AnalyticsAuthType(val value: String) {
    PHONE("phone"),
    SMS("sms"),
    TELEGRAM("telegram")
}

/** Reports the cart's changes to AppMetrica, as e-commerce events. */
class Analytics2 @Inject constructor() {

    /**
     * Delegates to trackAddToCart with the same arguments.
     */
    fun addToCart(id: Int, name: String, unitPrice: Double, price: Double, category: String, screen: String) =
        trackAddToCart(id, name, unitPrice, price, category, screen)

    /**
     * Note the parameter order: category and price come before id and name.
     */
    fun removeFromCart(category: String, price: Double, id: Int, name: String) = trackRemoveFromCart(category, price, id, name)

    fun trackAddToCart(id: Int, name: String, unitPrice: Double, price: Double, category: String, screen: String) {
        // Reports id, name, unit price, total price, category and screen under "add_to_cart".
        YandexMetrica.reportEvent(
            "add_to_cart",
            mapOf<String, Any>("id" to id, "name" to name, "unit_price" to unitPrice, "price" to price, "category" to category, "screen" to screen)
        )
    }

    fun trackRemoveFromCart(category: String, price: Double, id: Int, name: String) {
        // Unlike add, no unit price or screen is sent.
        YandexMetrica.reportEvent(
            "remove_from_cart",
            mapOf<String, Any>("id" to id, "name" to name, "price" to price, "category" to category)
        )
    }

    fun trackAuth(type: AnalyticsAuthType) {
        // The parameter is the enum's value string, e.g. "sms".
        YandexMetrica.reportEvent("auth", mapOf("type" to type.value))
    }
}
