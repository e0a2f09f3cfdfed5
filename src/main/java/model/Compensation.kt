package model

/**
 * A compensation the customer can apply to the cart.
 */
data class Compensation(
    val id: Int = 0,
    val name: String? = null,
    val amount: Float = 0f
)
