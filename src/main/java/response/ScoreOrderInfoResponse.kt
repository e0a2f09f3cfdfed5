package response

/**
 * The last order the customer may still rate.
 */
data class ScoreOrderInfoResponse(
    val orderId: Int? = null,
    val showScore: Boolean = false,
    val orderNumber: String? = null,
    val rating: Float = 0f,
    val photoUrl: String? = null
)
