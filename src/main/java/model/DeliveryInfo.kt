package model

import java.io.Serializable

/**
 * The delivery price and time to a point.
 */
data class DeliveryInfo(
    val price: Float = 0f,
    val deliveryMinutes: Int? = null
) : Serializable
