package app.pricing

import model.PriceTime

/**
 * Builds the delivery terms' levels from the price tiers (or, without tiers, from the flat price).
 */
class LevelCalculator {

    fun calculate(baseAmount: Float, extraAmount: Float, items: List<PriceTime.PriceItem>): List<PriceLevel> {
        if (items.isEmpty()) {
            return when {
                baseAmount <= 0f -> listOf(PriceLevel.Empty)
                extraAmount > 0f -> listOf(PriceLevel.Floor(0f, extraAmount, baseAmount), PriceLevel.Ceiling(extraAmount))
                else -> listOf(PriceLevel.Floor(0f, 0f, baseAmount))
            }
        }
        val tiers = items.sortedBy { it.fromAmount }
        return tiers.mapIndexed { index, tier ->
            val from = tier.fromAmount.toFloat()
            val to = tiers.getOrNull(index + 1)?.fromAmount?.toFloat() ?: 0f
            val price = tier.price.toFloat()
            when {
                price <= 0f && index == 0 -> PriceLevel.Empty
                price <= 0f -> PriceLevel.Ceiling(from)
                index == 0 -> PriceLevel.Floor(from, to, price)
                else -> PriceLevel.Bottom(from, to, price)
            }
        }
    }
}
