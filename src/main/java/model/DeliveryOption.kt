package model

/** A way an order can reach the customer in a city. */
data class DeliveryOption(val type: DeliveryType)
