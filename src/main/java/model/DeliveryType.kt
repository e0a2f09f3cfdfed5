/*
 * Names the ways an order is handed over, plus UNDEFINED for no set way.
 */
package model

/**
 * How an order reaches the customer. Shared by the cart, the delivery request and the addresses.
 */
enum class DeliveryType {
    DELIVERY,
    SELF,
    SELF_CAR,
    CAFE,
    UNDEFINED
}
