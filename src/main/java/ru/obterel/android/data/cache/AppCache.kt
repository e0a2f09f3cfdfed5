package ru.obterel.android.data.cache

import android.content.Context

/**
 * Values the app keeps between screens and launches.
 */
class AppCache(context: Context) {

    private val preferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE)

    /** What the app was launched with (a push or a link); cleared on every process start. */
    fun setLaunchData(data: String?) {
        preferences.edit().putString(KEY_LAUNCH_DATA, data).apply()
    }

    fun getLaunchData(): String? = preferences.getString(KEY_LAUNCH_DATA, null)

    /** The delivery type last set on the cart (a DeliveryType name), as read from storage. */
    private var deliveryType: String? = preferences.getString(KEY_DELIVERY_TYPE, null)

    /** Re-reads the values other screens may have stored since. */
    fun refresh() {
        deliveryType = preferences.getString(KEY_DELIVERY_TYPE, null)
    }

    /** Remembers how the cart is delivered, once the backend has accepted it. */
    fun setDeliverySelected(type: String, cityId: Int) {
        deliveryType = type
        preferences.edit().putString(KEY_DELIVERY_TYPE, type).putInt(KEY_DELIVERY_CITY_ID, cityId).apply()
    }

    fun isDeliverySelected(): Boolean = deliveryType != null

    fun needsAddressSelection(): Boolean = !isDeliverySelected()

    private companion object {
        const val KEY_LAUNCH_DATA = "launch_data"
        const val KEY_DELIVERY_TYPE = "delivery_type"
        const val KEY_DELIVERY_CITY_ID = "delivery_city_id"
    }
}
