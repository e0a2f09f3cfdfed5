package request

/**
 * Tips for an order: the amount in roubles, how they are paid ("card", "google_pay") and, for
 * Google Pay, its payment token as the comment.
 */
data class TipsRequest(
    val orderId: Int,
    val amount: Int,
    val comment: String? = null,
    val paymentMethod: String? = null
)
