package request

/**
 * Pays part of the cart with bonuses, or stops doing so.
 */
data class PayByBonusRequest(
    val apply: Boolean
)
