package app.pricing

import java.io.Serializable

/**
 * One level of the delivery terms by order total. amount() is the delivery price of the level
 * (for Top, the total from which delivery is free); threshold() and limit() bound the order totals
 * the level covers (a limit of 0: no upper bound); step() is how much cheaper the next level is.
 */
sealed class PriceLevel : Serializable {
    abstract fun amount(): Float
    open fun threshold(): Float = 0f
    open fun limit(): Float = 0f
    open fun step(): Float = 0f

    open fun appliesTo(total: Float): Boolean = total >= threshold() && (limit() <= 0f || total < limit())

    /** No terms known. */
    object None : PriceLevel() {
        override fun amount() = 0f
        override fun appliesTo(total: Float) = false
        private fun readResolve(): Any = None
    }

    /** The first paid level. */
    data class Floor(val from: Float, val to: Float, val price: Float) : PriceLevel() {
        override fun amount() = price
        override fun threshold() = from
        override fun limit() = to
    }

    /** A later paid level, cheaper than the one before. */
    data class Bottom(val from: Float, val to: Float, val price: Float) : PriceLevel() {
        override fun amount() = price
        override fun threshold() = from
        override fun limit() = to
    }

    /** Delivery is free from this order total on. */
    data class Top(val freeFrom: Float) : PriceLevel() {
        override fun amount() = freeFrom
        override fun appliesTo(total: Float) = total < freeFrom
    }

    /** A paid level that the next one undercuts by step. */
    data class Range(val from: Float, val to: Float, val price: Float, val drop: Float) : PriceLevel() {
        override fun amount() = price
        override fun threshold() = from
        override fun limit() = to
        override fun step() = drop
    }

    /** The free level after paid ones. */
    data class Ceiling(val from: Float) : PriceLevel() {
        override fun amount() = 0f
        override fun threshold() = from
    }

    /** Delivery is always free. */
    object Empty : PriceLevel() {
        override fun amount() = 0f
        private fun readResolve(): Any = Empty
    }

    /** A paid level between two others. */
    data class Step(val from: Float, val to: Float, val price: Float) : PriceLevel() {
        override fun amount() = price
        override fun threshold() = from
        override fun limit() = to
    }
}
