/*
 * A serializable sealed hierarchy of delivery price levels. LevelCalculator builds them, and
 * callers test an order total with appliesTo and read the level's figure with amount(). Step has a
 * start and an optional end, Floor and Range refine it, and the objects None and Empty apply to
 * every total.
 */
package app.pricing

import java.io.Serializable

/**
 * A level of the delivery price by the order's amount. appliesTo tells whether an order of that
 * amount falls in the level; amount is the level's own figure: the order amount it starts or ends
 * at, or, for Step and Range, the delivery price within it.
 */
sealed class PriceLevel : Serializable {

    abstract fun appliesTo(total: Float): Boolean

    /**
     * None and Empty carry no figure, so they return 0.
     */
    open fun amount(): Float = 0f

    /** No delivery terms are known. */
    object None : PriceLevel() {
        override fun appliesTo(total: Float) = true
        /**
         * Deserializing returns the single instance, so equality checks and when branches still
         * match None afterwards.
         */
        private fun readResolve(): Any = None
    }

    /** Delivery costs nothing at any amount. */
    object Empty : PriceLevel() {
        override fun appliesTo(total: Float) = true
        /**
         * Same as None: the singleton survives deserialization.
         */
        private fun readResolve(): Any = Empty
    }

    /** The smallest orders: from threshold up to limit (none when 0), delivery costs amount. */
    class Floor(amount: Float, threshold: Float, limit: Float) : Step(amount, threshold, limit)

    /** Orders below amount, above a floor. */
    class Bottom(private val amount: Float) : PriceLevel() {
        /**
         * Strictly below: Bottom(500) holds 499.99 but not 500, which is where Ceiling(500)
         * starts.
         */
        override fun appliesTo(total: Float) = total < amount
        override fun amount() = amount
    }

    /** Orders of at most amount. */
    class Top(private val amount: Float) : PriceLevel() {
        /**
         * Inclusive, unlike Bottom: Top(500) holds 500.
         */
        override fun appliesTo(total: Float) = total <= amount
        override fun amount() = amount
    }

    /** Free delivery from amount on. */
    class Ceiling(private val amount: Float) : PriceLevel() {
        /**
         * Inclusive: Ceiling(1000) holds an order of exactly 1000.
         */
        override fun appliesTo(total: Float) = total >= amount
        override fun amount() = amount
    }

    /** From threshold up to limit (none when 0), delivery costs amount. */
    open class Step(private val amount: Float, private val threshold: Float, private val limit: Float) : PriceLevel() {
        /**
         * The start is inclusive and the end exclusive, so neighbouring steps never both hold one
         * total. Step(149, 500, 1000) holds 500 and 999 but not 1000; with limit 0 it holds every
         * total from 500 up.
         */
        override fun appliesTo(total: Float) = total >= threshold && (limit <= 0f || total < limit)
        override fun amount() = amount
        fun threshold() = threshold
        fun limit() = limit
    }

    /** A step whose price is lower by step than the one before it. */
    class Range(amount: Float, private val step: Float, threshold: Float, limit: Float) : Step(amount, threshold, limit) {
        /**
         * The drop from the previous level's price: 100 when the price goes from 199 to 99.
         */
        fun step() = step
    }
}
