/*
 * Holds the delivery terms and derives from them the base price and the amount that reaches the
 * next tier. extraAmount takes the smallest positive fromAmount, so tiers from 0, 1000 and 2000
 * give 1000. Only a 0 tier, an empty list or null tiers give null.
 */
package model

import java.io.Serializable

/**
 * The delivery terms to a point: the price, the time in minutes, the city's time zone, the price
 * tiers by order amount and the terms' text.
 */
data class PriceTime(
    val price: Double? = null,
    val time: Int? = null,
    val timeZone: String? = null,
    val terms: List<String>? = null,
    val tiers: List<PriceItem>? = null
) : Serializable {

    /** The price of a delivery of an order of any amount. */
    fun baseAmount(): Double? = price

    /** What an order has to reach for the next tier; null when there is none. */
    fun extraAmount(): Double? = tiers?.map { it.fromAmount }?.filter { it > 0 }?.minOrNull()

    /**
     * Returns the tier list itself; it is null when tiers is null.
     */
    fun priceItems(): List<PriceItem>? = tiers

    /** One tier: from this order amount on, delivery costs price. */
    data class PriceItem(
        val fromAmount: Double = 0.0,
        val price: Double = 0.0
    ) : Serializable
}
