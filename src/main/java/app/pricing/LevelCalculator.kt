/*
 * Turns the delivery terms into PriceLevels for a price scale; the class keeps no state between
 * calls.
 */
package app.pricing

import model.PriceTime

/**
 * The delivery price levels from the delivery terms: base is the price of the smallest orders,
 * extra the amount at which delivery turns free when there are no tiers, items the tiers (from an
 * order amount on, a price). Levels come in the order of their amounts.
 */
class LevelCalculator {
    fun calculate(base: Float, extra: Float, items: List<PriceTime.PriceItem>): List<PriceLevel> {
        // Tiers are sorted by starting amount, so each tier's limit is the start of the tier after
        // it.
        val tiers = items.sortedBy { it.fromAmount }
        if (tiers.isEmpty()) {
            return when {
                // With no tiers, base 99 and extra 1000 give Floor(99, from 0 to 1000) followed by
                // Ceiling(1000), meaning delivery is free from 1000 on.
                extra > 0f -> listOf(PriceLevel.Floor(base, 0f, extra), PriceLevel.Ceiling(extra))
                base > 0f -> listOf(PriceLevel.Floor(base, 0f, 0f))
                else -> listOf(PriceLevel.Empty)
            }
        }
        return tiers.mapIndexed { index, tier ->
            val threshold = tier.fromAmount.toFloat()
            val price = tier.price.toFloat()
            // The last tier has no next start, so its limit is 0, which Step reads as having no
            // upper bound.
            val limit = tiers.getOrNull(index + 1)?.fromAmount?.toFloat() ?: 0f
            val previous = if (index == 0) base else tiers[index - 1].price.toFloat()
            when {
                // A tier priced at 0 is where delivery turns free: fromAmount 1500 gives
                // Ceiling(1500).
                price <= 0f -> PriceLevel.Ceiling(threshold)
                // A tier cheaper than the one before becomes a Range that carries the drop: prices
                // 199 then 99 give Range(99, 100, …).
                index > 0 && previous > price -> PriceLevel.Range(price, previous - price, threshold, limit)
                // The first tier is always a Floor, even when its price differs from base.
                index == 0 -> PriceLevel.Floor(price, threshold, limit)
                else -> PriceLevel.Step(price, threshold, limit)
            }
        }
    }
}
