package model

/** The customer's last order that is still to be rated, as the home screen offers it. */
data class ScoreOrderInfo(
    val orderId: Int,
    val orderNumber: String,
    val rating: Float,
    val photoUrl: String?
)

/** Whether an order waits for the customer's rating, and which. */
data class OrderScoreState(val orderScore: ScoreOrderInfo?)
